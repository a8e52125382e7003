package com.jalvanor.identikolor.adapters;

import android.widget.BaseAdapter;

/**
 *
 * Adapter astratto da cui dipendono SentWebOrderAdapter e SendWebOrderAdapter
 * 
 */
public abstract class WebOrderAdapter extends BaseAdapter{

}
