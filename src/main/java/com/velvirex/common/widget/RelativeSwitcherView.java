/*
 * Rotates through a list of Article items in a two-child ViewSwitcher. Each new item slides up
 * from below while the old one slides out the top. setArticleList resets the index, shows the
 * first item and schedules autoSwitchTask. The task then advances currentIndex modulo count every
 * 5 seconds, fills the hidden child and flips to it. count is cached from the list given to
 * setArticleList, and detaching from the window removes the pending task.
 */
package com.velvirex.common.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.LinearLayoutCompat;

import bean.Article;

import java.util.ArrayList;
import java.util.List;

import res.SwitcherItemLayout;
import res.SwitcherViewIds;

public class RelativeSwitcherView extends ViewSwitcher implements ViewSwitcher.ViewFactory, View.OnClickListener {
    public int currentIndex;
    public int count;
    public List<Article> articles;
    /**
     * Example with count 3: the index runs 0, 1, 2, 0. With one article the task neither advances
     * nor reposts, so that item stays shown.
     */
    public Runnable autoSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                currentIndex++;
                currentIndex = currentIndex % count;
                // This re-checks the live list because count was cached when the list was set. The
                // task still reposts when it skips an item.
                if (articles != null && articles.size() > currentIndex) {
                    setDataForView(articles.get(currentIndex));
                }
                postDelayed(this, 5000);
            }
        }
    };

    public RelativeSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Fills the child that is not showing and then flips to it. A null article or one with empty
     * text changes nothing.
     */
    private void setDataForView(Article article) {
        if (article != null && !TextUtils.isEmpty(article.getText())) {
            // text holds "label@html content"; text with no "@" is all label.
            String[] title = article.getText().split("@");
            LinearLayoutCompat ll = (LinearLayoutCompat) getNextView();
            TextView tv1 = ll.findViewById(SwitcherViewIds.title);
            TextView tv2 = ll.findViewById(SwitcherViewIds.content);
            tv1.setText(title[0]);
            tv2.setText(Html.fromHtml(title.length > 1 ? title[1] : ""));
            tv2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            showNext();
        }
    }

    public final Animation createInAnimation() {
        // Starts one parent height below its place and ends at rest, over 1.5 s at constant speed.
        Animation anim =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,
                        0.0f,
                        Animation.RELATIVE_TO_PARENT,
                        0.0f,
                        Animation.RELATIVE_TO_PARENT,
                        1f,
                        Animation.RELATIVE_TO_PARENT,
                        -0f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    public final Animation createOutAnimation() {
        // Moves from rest to one parent height above, in step with the incoming view.
        Animation anim =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,
                        0.0f,
                        Animation.RELATIVE_TO_PARENT,
                        0.0f,
                        Animation.RELATIVE_TO_PARENT,
                        0f,
                        Animation.RELATIVE_TO_PARENT,
                        -1f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    public final void init() {
        currentIndex = 0;
        articles = new ArrayList<>();
        setFactory(this);
        setInAnimation(createInAnimation());
        setOutAnimation(createOutAnimation());
        setOnClickListener(this);
    }

    @Override
    public View makeView() {
        View view = View.inflate(getContext(), SwitcherItemLayout.item, null);
        // The view fills the parent's width and wraps its height. The factory supplies each of the
        // switcher's two children.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetachedFromWindow() {
        try {
            removeCallbacks(autoSwitchTask);
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setArticleList(List<Article> articles) {
        // Cancelling first keeps repeated calls from stacking timers.
        removeCallbacks(autoSwitchTask);
        currentIndex = 0;
        count = articles != null ? articles.size() : 0;
        this.articles = articles;
        if (count > 0) {
            if (this.articles != null && this.articles.size() > 0) {
                setDataForView(this.articles.get(currentIndex));
            }
            // The first switch comes after 500 ms, and later ones every 5000 ms as the task
            // reposts itself.
            postDelayed(autoSwitchTask, 500);
        } else {
            // A null article does nothing in setDataForView, so an empty list leaves the current
            // view as it was.
            setDataForView(null);
        }
    }

    public void setOnSwitchClickListener(SwitchClickListener switchClickListener) {
    }

    public interface SwitchClickListener {
    }

}
