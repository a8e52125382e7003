/*
 * Lays out a palette as a GridLayout of color cells. setup sorts the grid's spans into per-row and
 * per-column margin tables and builds one cell per color in the background, in row-major order.
 * Back on the UI thread it adds each cell with its size and margins, hides the progress widget and
 * starts a thread that fades the cells in, in random order, before telling the listener the grid
 * is rendered. Taps and selectColor share one selected cell and report it through the weakly held
 * listener. Detaching or calling update cancels a pending load and clears the children.
 */
package com.jalvanor.identikolor.components.paintpalette;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.entities.ColorGridSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorGridView extends GridLayout{

    //Listener
    private WeakReference<ColorGridTouchListener> listener;

    //Variabili
    private List<Color> colors;
    /**
     * Read again in onPostExecute for cell sizes and default margins, so it must describe the same
     * grid that setup received.
     */
    private ColorGrid colorGrid;
    /**
     * Extra bottom margin keyed by 1-based row index, taken from the ON_ROW spans; rows missing
     * here fall back to the grid's default row span.
     */
    private Map<Integer,Integer> rowSpans;
    /**
     * Extra right margin keyed by 1-based column index, taken from every span that is not ON_ROW.
     */
    private Map<Integer,Integer> colSpans;
    /**
     * Cells built by the current load; filled on the background thread and read on the UI thread
     * in onPostExecute.
     */
    private List<View> viewsListToAdd;
    /**
     * Only the most recent load is kept here, so stopGridLoading can cancel just that one.
     */
    private AsyncTask<Void,Void,Void> task;

    //Variable
    private ColorGridItemView selectedColor;

    /**
     * Kept so the background load can create cell views.
     */
    private Context context;

    public ColorGridView(Context context) {
        this(context, null);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // A ViewGroup skips drawing itself by default; this turns its own drawing back on.
        setWillNotDraw(false);
    }

    /**
     * setListener must have been called first, because the reference starts out null.
     */
    public ColorGridTouchListener getListener() {
        return this.listener.get();
    }

    /**
     * Held weakly, so the caller must keep its own strong reference for callbacks to reach it.
     */
    public void setListener(ColorGridTouchListener listener) {
        this.listener = new WeakReference<ColorGridTouchListener>(listener);
    }

    /**
     * cancel(true) may interrupt the background build, and both the build loop and the adding loop
     * poll isCancelled, so a cancelled load stops adding cells.
     */
    public void stopGridLoading(){
        if (task != null){
            task.cancel(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancel before removing children so the pending load cannot add cells back into a
        // detached grid.
        stopGridLoading();
        this.removeAllViewsInLayout();
        if (viewsListToAdd != null){
            viewsListToAdd.clear();
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Must be called on the UI thread, because it creates and starts an AsyncTask. Calling it
     * again without update leaves the old children in place.
     */
    public void setup(List<Color> colors, ColorGrid colorGrid, LinearLayout progressWidget){
        this.colors = colors;
        this.colorGrid = colorGrid;


        //Preleviamo gli span e le dimensioni delle colonne
        rowSpans = new HashMap<Integer,Integer>();
        colSpans = new HashMap<Integer,Integer>();
        // A later span with the same index overwrites an earlier one in its table.
        for(ColorGridSpan span : colorGrid.getGridSpans()){
            if (span.getOnRowOnCol().equals(ColorGridSpan.ON_ROW)){
                rowSpans.put(span.getIndex(), span.getSpan());
            }
            else{
                colSpans.put(span.getIndex(), span.getSpan());
            }
        }



        int rows = colorGrid.getRows();
        int cols = colorGrid.getCols();

        // Row and column counts are set before any child is added, so every cell's spec falls
        // inside the grid.
        this.setRowCount(rows);
        this.setColumnCount(cols);

        // Held weakly so that the fade thread does not keep a detached grid alive.
        WeakReference<GridLayout> self = new WeakReference<GridLayout>(this);

        task = new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Each load creates a new list, replacing the previous load's list in the field.
                viewsListToAdd = new ArrayList<View>();
                int index = 0;

                // Colors fill the grid in row-major order. For example, with 2 rows, 3 columns and
                // 5 colors, cells go to (0,0), (0,1), (0,2), (1,0) and (1,1), and the last slot
                // stays empty. Colors beyond rows × cols are ignored.
                for(int i = 0; i < rows; i++){
                    int j = 0;
                    for (; j < cols; j++) {

                        // break only leaves the column loop, but every later row hits the same
                        // check at once, so no further cells are built.
                        if (isCancelled())
                        {
                            break;
                        }

                        if (index >= colors.size())
                        {
                            break;
                        }

                        Color c = colors.get(index);

                        // Cell views are created on the background thread and attached later, on
                        // the UI thread.
                        View view = createView(context, i, j, c);
                        if (viewsListToAdd != null)
                            viewsListToAdd.add(view);

                        index++;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                try {

                    if (isCancelled())
                        return;

                    for (View v : viewsListToAdd){
                        if (isCancelled())
                        {
                            break;
                        }

                        if (v instanceof ColorGridItemView){
                            ColorGridItemView colorView = (ColorGridItemView) v;
                            // Each cell occupies exactly one row and one column at its model
                            // position.
                            GridLayout.Spec row = GridLayout.spec(colorView.model.row);
                            GridLayout.Spec col = GridLayout.spec(colorView.model.col);

                            GridLayout.LayoutParams params = new GridLayout
                                    .LayoutParams(row, col);
                            // Every cell gets the same width and height from the grid.
                            params.width = colorGrid.getColWidth();
                            params.height = colorGrid.getRowHeight();

                            int rspan = colorGrid.getRowSpan();
                            int cspan = colorGrid.getColSpan();

                            // The span tables use 1-based indexes, hence the +1. Example: default
                            // spans of 2 and colSpans {4: 10} give a cell in zero-based column 3 a
                            // right margin of 10, while its left and top margins stay at 2.
                            if (rowSpans.get(colorView.model.row + 1) != null)
                                rspan = rowSpans.get(colorView.model.row + 1);

                            if (colSpans.get(colorView.model.col + 1) != null)
                                cspan = colSpans.get(colorView.model.col + 1);
                            params.setMargins(colorGrid.getColSpan(), colorGrid.getRowSpan(), cspan, rspan);

                            if (isCancelled())
                            {
                                break;
                            }

                            addView(colorView, params);
                        }
                    }

                    if (isCancelled())
                        return;

                    // The shuffle comes after adding, so layout order stays row-major while the
                    // fade order below is random.
                    Collections.shuffle(viewsListToAdd);

                    if (progressWidget != null)
                    {
                        progressWidget.setVisibility(View.GONE);
                    }

                    // Open Animation
                    // The worker fades its own copy, which a detach or a new load that clears the
                    // shared list does not touch.
                    final List<View> viewsToFade = new ArrayList<View>(viewsListToAdd);
                    // Posts one fade per cell, 1 ms apart, so cells appear staggered in random
                    // order; it stops once the grid is gone.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Only the fades are posted in order; each lasts 250 ms, so
                                // neighboring fades overlap.
                                for (View v : viewsToFade) {

                                    if (v instanceof ColorGridItemView) {
                                        final ColorGridItemView view = (ColorGridItemView) v;
                                        // The grid is fetched again for each cell, and posting
                                        // stops once it has been garbage collected.
                                        GridLayout grid = self.get();
                                        if (grid == null) break;
                                        // Animations and view changes must run on the UI thread,
                                        // so each fade is posted to it.
                                        grid.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Cells with a red value of -1 are set to 0
                                                // (transparent) instead of fading; the rest animate
                                                // from 0 to their default color over 250 ms.
                                                if (view.model.color.getRgbR() != -1) {
                                                    ValueAnimator anim = ValueAnimator
                                                            .ofObject(new ArgbEvaluator(), 0, view.model.colorForView);
                                                    anim.setDuration(250);


                                                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            view.setColor((int) animation.getAnimatedValue());
                                                        }

                                                    });
                                                    anim.start();
                                                }
                                                else
                                                {
                                                    view.setColor(0);
                                                }

                                            }
                                        });

                                        // The 1 ms pause staggers the posts; 100 cells take at
                                        // least about 100 ms to post.
                                        Thread.sleep(1);
                                    }
                                }
                            } catch (InterruptedException e) {
                            }

                            // Runs on the worker thread once every fade has been posted, not once
                            // they have finished, and also after an interrupt.
                            listener.get().onGridViewRendered();

                        }
                    });
                    thread.start();
                }
                catch(Exception ex)
                {
                    // On any failure the progress widget is still hidden and the listener is still
                    // notified, here on the UI thread.
                    Log.e("","");
                    if (progressWidget != null)
                    {
                        progressWidget.setVisibility(View.GONE);
                    }
                    listener.get().onGridViewRendered();
                }
            }
        };

        // SERIAL_EXECUTOR runs loads one at a time, in the order they were submitted.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * A load still pending is cancelled and children are cleared at once; the new cells appear
     * only after the background load.
     */
    public void update(List<Color> colors, ColorGrid colorGrid, LinearLayout progressWidget){
        // Cancelling first means the old load cannot add its cells after the children are cleared.
        stopGridLoading();
        this.removeAllViewsInLayout();
        setup(colors, colorGrid, progressWidget);
    }

    /**
     * Runs on the background thread. Each cell starts transparent and gets its color later from
     * the fade.
     */
    private View createView(Context context, int row, int col, Color color){

        int defaultColor = color.getDefaultColor();

        ColorGridItemModel gridItem = new ColorGridItemModel();
        gridItem.row = row;
        gridItem.col = col;
        gridItem.color = color;
        gridItem.colorForView = defaultColor;

        ColorGridItemView colorView = new ColorGridItemView(context);
        colorView.model = gridItem;

        //Impostiamo il colore
        colorView.setColor(0);

        //Impostiamo il listener che si occuperà di cliccare
        colorView.setOnClickListener(new OnClickListener() {
            // There is a single selected cell, shared with selectColor: the previous one is
            // deselected before the tapped one is marked.
            @Override
            public void onClick(View v) {
                if (v instanceof ColorGridItemView) {
                    ColorGridItemView colorView = (ColorGridItemView) v;
                    // Cells whose color reports a red value of -1 cannot be selected.
                    if (colorView.model.color.getRgbR() != -1) {

                        //Riseleziona
                        if (selectedColor != null) {
                            selectedColor.setSelected(false);
                        }

                        selectedColor = colorView;
                        selectedColor.setSelected(true);

                        // This check only catches a listener that was never set, not one whose
                        // reference has been cleared.
                        if (listener != null)
                            listener.get().onTouchItem(selectedColor.model.row, selectedColor.model.col, selectedColor.model.color);
                    }
                }
            }
        });

        return colorView;
    }

    /**
     * Only cells already attached are affected; cells from a load that is still pending keep their
     * default image state.
     */
    public void setViewsImageVisible(boolean show){

        if (show){
            for(int i = 0; i < this.getChildCount(); i++){
                View v = this.getChildAt(i);
                if (v instanceof ColorGridItemView){
                    ((ColorGridItemView) v).setImageVisible(true);
                }
            }
        }
        else
        {
            for(int i = 0; i < this.getChildCount(); i++){
                View v = this.getChildAt(i);
                if (v instanceof ColorGridItemView){
                    ((ColorGridItemView) v).setImageVisible(false);
                }
            }
        }
    }

    /**
     * Matches cells by color id without the red value of -1 check used for taps. If several cells
     * share the id, the last one ends up selected and the listener hears about each match; if none
     * match, the selection stays as it was.
     */
    public void selectColor(int id){

        for(int i = 0; i < this.getChildCount(); i++){
            View v = this.getChildAt(i);
            if (v instanceof ColorGridItemView){
                ColorGridItemView colorView = (ColorGridItemView) v;
                if (colorView.model.color.getId() == id) {

                    //Riseleziona
                    if (selectedColor != null) {
                        selectedColor.setSelected(false);
                    }
                    selectedColor = colorView;
                    selectedColor.setSelected(true);

                    if (listener != null)
                        listener.get().onTouchItem(selectedColor.model.row, selectedColor.model.col, selectedColor.model.color);
                }
            }
        }


    }

}
