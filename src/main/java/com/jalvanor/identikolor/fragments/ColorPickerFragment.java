/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvanor.identikolor.fragments;

public class ColorPickerFragment {
}
