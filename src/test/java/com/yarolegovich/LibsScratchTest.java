package com.yarolegovich;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LibsScratchTest {
    static class A extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
            View v = new View(p.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(150, 150));
            return new RecyclerView.ViewHolder(v) {};
        }
        public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {}
        public int getItemCount() { return 5; }
    }

    @Test
    public void dsv() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(com.jalvanor.identikolor.R.style.AppTheme);
        FrameLayout f = new FrameLayout(a);
        a.setContentView(f);
        DiscreteScrollView d = new DiscreteScrollView(a);
        f.addView(d, new FrameLayout.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
        d.setAdapter(new A());
        d.addOnItemChangedListener((h, p) -> System.out.println("DSV changed " + p + " holder=" + h));
        d.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.7f).build());
        d.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(android.graphics.Rect r, View v, RecyclerView p, RecyclerView.State s) { r.right = -50; }
        });
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        System.out.println("DSV w=" + d.getWidth() + " pad=" + d.getPaddingLeft() + " kids=" + d.getChildCount());
        for (int i = 0; i < d.getChildCount(); i++) System.out.println("DSV child " + d.getChildAdapterPosition(d.getChildAt(i)) + " left=" + d.getChildAt(i).getLeft() + " scale=" + d.getChildAt(i).getScaleX());
        d.scrollToPosition(3);
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < d.getChildCount(); i++) System.out.println("DSV child " + d.getChildAdapterPosition(d.getChildAt(i)) + " left=" + d.getChildAt(i).getLeft() + " scale=" + d.getChildAt(i).getScaleX());
        d.smoothScrollBy(-150, 0);
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < d.getChildCount(); i++) System.out.println("DSV child " + d.getChildAdapterPosition(d.getChildAt(i)) + " left=" + d.getChildAt(i).getLeft() + " scale=" + d.getChildAt(i).getScaleX());
    }
}
