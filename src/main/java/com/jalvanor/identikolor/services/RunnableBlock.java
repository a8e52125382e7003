/*
 * A callback that takes any number of untyped arguments, such as a response body.
 */
package com.jalvanor.identikolor.services;

public abstract class RunnableBlock {

    public RunnableBlock(){

    }

    public abstract void run(Object ... objects);
}
