package com.elsaria.minerva.ui.widget.slidepanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.utils.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of picture cards. The top card can be dragged; thrown far enough to a side it leaves,
 * and the card under it comes up. Cards cycle through the list without end, so the shown index
 * only grows: with 3 items, index 4 shows item 1. Each new top card is reported with onShow, and
 * a tap on the top card with onCardClick.
 */
public class CardSlidePanel extends FrameLayout {

    private static final int VIEW_COUNT = 3;

    /**
     * Cards from the top down; the top card is the last child, drawn over the others.
     */
    private final List<SimpleDraweeView> cards = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private final int cardOffset;
    private final int flingVelocity;
    private List<NewsItem> dataList;
    private int shownIndex = 0;
    private int originLeft, originTop;
    private boolean throwing = false;
    private CardSwitchListener switchListener;
    private CardClickListener clickListener;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardOffset = DensityUtils.dipToPx(context, 8);
        flingVelocity = DensityUtils.dipToPx(context, 1000);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        OnClickListener cardClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cards.get(0) && clickListener != null) {
                    clickListener.onCardClick(shownIndex);
                }
            }
        };
        for (int i = 0; i < VIEW_COUNT; i++) {
            SimpleDraweeView card = new SimpleDraweeView(context);
            card.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#e0e0e0")));
            card.setOnClickListener(cardClick);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.bottomMargin = cardOffset * (VIEW_COUNT - 1);
            addView(card, lp);
            cards.add(0, card);
        }
        bindCards();
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        switchListener = listener;
    }

    public void setCardClickListener(CardClickListener listener) {
        clickListener = listener;
    }

    /**
     * Starts again from the first item, and reports it as shown.
     */
    public void setDataList(List<NewsItem> dataList) {
        this.dataList = dataList;
        shownIndex = 0;
        bindCards();
        if (switchListener != null && dataList != null && !dataList.isEmpty()) {
            switchListener.onShow(shownIndex);
        }
    }

    private int itemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Card i shows item (shownIndex + i) % size, lower and narrower the deeper it lies.
     */
    private void bindCards() {
        for (int i = 0; i < cards.size(); i++) {
            SimpleDraweeView card = cards.get(i);
            if (i >= itemCount()) {
                card.setVisibility(INVISIBLE);
                continue;
            }
            card.setVisibility(VISIBLE);
            String thumb = dataList.get((shownIndex + i) % itemCount()).getThumb();
            card.setImageURI(TextUtils.isEmpty(thumb) ? null : Uri.parse(thumb));
            card.setTranslationY(i * cardOffset);
            card.setScaleX(1f - i * 0.05f);
        }
    }

    /**
     * Called once a thrown card is off the panel: it goes back to its place and shows the next item.
     */
    private void onCardGone() {
        View top = cards.get(0);
        top.offsetLeftAndRight(originLeft - top.getLeft());
        top.offsetTopAndBottom(originTop - top.getTop());
        shownIndex++;
        bindCards();
        if (switchListener != null) {
            switchListener.onShow(shownIndex);
        }
    }

    /**
     * Without a fixed height the cards get a 16:9 picture area, plus room for the cards below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16 + cardOffset * (VIEW_COUNT - 1);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == cards.get(0) && itemCount() > 0 && !throwing;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            originLeft = capturedChild.getLeft();
            originTop = capturedChild.getTop();
            // A list around the panel must not take over a card's drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        /**
         * A card moved over a quarter of the width, or flung sideways faster than 1000 dp/s, is
         * thrown off that side; otherwise it slides back.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int dx = releasedChild.getLeft() - originLeft;
            if (Math.abs(dx) > getWidth() / 4 || Math.abs(xvel) > flingVelocity) {
                throwing = true;
                boolean toRight = dx == 0 ? xvel > 0 : dx > 0;
                dragHelper.settleCapturedViewAt(toRight ? getWidth() : -releasedChild.getWidth(),
                        releasedChild.getTop());
                if (switchListener != null) {
                    switchListener.onSlide(shownIndex, shownIndex % itemCount());
                }
            } else {
                dragHelper.settleCapturedViewAt(originLeft, originTop);
            }
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && throwing) {
                throwing = false;
                onCardGone();
            }
        }
    }

    public interface CardSwitchListener {
        /**
         * A new card is on top; index counts every card shown so far, from 0.
         */
        void onShow(int index);

        /**
         * The top card with this index, showing the item at swipingItemPosition, is thrown off.
         */
        void onSlide(int index, int swipingItemPosition);
    }

    public interface CardClickListener {
        void onCardClick(int position);
    }
}
