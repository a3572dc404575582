/*
 * Shows one emotion option for a target in two states: a like button before voting, and afterwards
 * a count with an arc that fills in 1% steps. bind stores the target id, type and item that the
 * click handler needs. A click sends EmotionLikeReq and passes the summed counts and the returned
 * list to the Callback. bindWithTotal switches to the result state for a given total. The static
 * totalProgress and progressLocked are shared by every instance, so the percentages shown across
 * several views can be capped at 100 together.
 */
package com.elsaria.minerva.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.EmotionLikeItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.EmotionLikeReq;
import com.elsaria.minerva.ui.Navigator;

import java.util.List;
import java.util.Locale;

/**
 * 给情绪点赞评价
 */
public class EmotionLikeView extends LinearLayout {

    private static final String TAG = EmotionLikeView.class.getSimpleName();

    ArcProgress progressView;
    EmotionLikeItem item;
    AQuery viewHelper;
    Callback callback;
    String targetId;     // 目标 Id
    String emotionType;     // 情感类型值

    public EmotionLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.emotion_like, this);
        setupViews();
    }

    public EmotionLikeView(Context context) {
        super(context);
        inflate(context, R.layout.emotion_like, this);
        setupViews();
    }

    private void setupViews() {
        // The no-argument Handler binds to the looper of the thread that builds the view, so the
        // delayed progress steps run on that thread.
        progressHandler = new MessageHandler();

        viewHelper = new AQuery(this);
        progressView = (ArcProgress) findViewById(R.id.progress_emotion_like);
        progressView.setFinishedStrokeColor(Color.parseColor("#fceb61"));
        progressView.setUnfinishedStrokeColor(Color.parseColor("#dedede"));
        viewHelper.id(R.id.btn_emotion_like).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until an item and a non-empty target id have been supplied,
                // which only bind does for targetId.
                if (item != null && !TextUtils.isEmpty(targetId)) {
                    EmotionLikeReq req = new EmotionLikeReq(getContext(), targetId, emotionType);
                    req.execute(new Action.Callback() {
                        @Override
                        public void progress() {
                        }

                        @Override
                        public void onCompleted(Object data) {
                            // The completed data is cast unchecked to a list of items.
                            onEmotionLikeLoaded((List<EmotionLikeItem>) data);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Only error code 2017 also records the target as liked locally and
                            // tells the callback to drop the item. Every error, 2017 included,
                            // shows its message as a toast.
                            if (code == 2017) {
                                UserLikeManager.getInstance().addEmotionLike(targetId);
                                if (callback != null) {
                                    callback.onItemGone();
                                }
                            }
                            Navigator.showToastText(getContext(), msg);
                        }

                        // The like is recorded even without a callback, but counts are only summed
                        // when one is set. For example, counts 3, 5 and 2 give onLoaded(10, list).
                        public void onEmotionLikeLoaded(List<EmotionLikeItem> list) {
                            UserLikeManager.getInstance().addEmotionLike(targetId);
                            if (callback != null) {
                                int totalCount = 0;
                                for (EmotionLikeItem temp : list) {
                                    totalCount += temp.getCount();
                                }
                                callback.onLoaded(totalCount, list);
                            }
                        }
                    });
                }
            }
        });

    }

    public void setCallback(Callback c) {
        callback = c;
    }

    public void bind(String targetId, String emotionType, EmotionLikeItem item) {
        this.item = item;
        this.targetId = targetId;
        this.emotionType = emotionType;
        // item must be non-null because its name is read. The progress view is made invisible
        // rather than gone, so it keeps its layout space.
        viewHelper.id(R.id.tv_emotion_count).gone();
        viewHelper.id(R.id.tv_emotion_name).text(item.getName());
        viewHelper.id(R.id.tv_emotion_desc).text(item.getDesc());
        viewHelper.id(R.id.progress_emotion_like).invisible();
        viewHelper.id(R.id.btn_emotion_like).visible();
    }

    public void bindWithTotal(int total, EmotionLikeItem item) {
        this.item = item;
        viewHelper.id(R.id.tv_emotion_name).text(item.getName());
        viewHelper.id(R.id.tv_emotion_desc).text(item.getDesc());
        // The count is formatted with the fmt_item_count string under Locale.CHINA.
        viewHelper.id(R.id.tv_emotion_count).text(String.format(Locale.CHINA, getContext().getString(R.string.fmt_item_count), item.getCount())).visible();
        viewHelper.id(R.id.progress_emotion_like).visible();
        viewHelper.id(R.id.btn_emotion_like).invisible();

        progressView.setMax(100);
        if (total != 0) {
            // This is an integer percentage rounded down, so a count of 3 out of 7 gives 300 / 7 =
            // 42. When total is 0, nothing is animated and the arc keeps its earlier value.
            int progress = (item.getCount() * 100 / total);
            Log.d(TAG, "total:" + total + ",progress:" + progress);
            if (progress > 0) {
                // This caps the shared total at 100. If totalProgress is 70 and this item gives
                // 42, it shows 30 and the total stays 70. When progressLocked is set, the item
                // takes the whole remainder without adding to the total. Items at 0% skip both
                // branches and animate to 0.
                if (totalProgress + progress >= 100) {
                    progress = 100 - totalProgress;
                } else {
                    if (progressLocked) {
                        progress = 100 - totalProgress;
                    } else {
                        totalProgress = totalProgress + progress;
                    }
                }
            }
            animateProgress(0, progress);
        }
    }

    MessageHandler progressHandler;
    int currentProgress = 0;

    /**
     * Each message continues the fill one step from the index in arg2 toward the view's current
     * target.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg2;
            animateProgress(index, currentProgress);
        }
    }

    /**
     * Each step sets the arc to currentIndex + 1 and posts the next step 20 ms later. A target of
     * 3 shows 1, 2 and 3, and then stops because 4 > 3, so 42 takes about 840 ms. The chain also
     * stops at 100. A new call changes currentProgress, and any pending messages then chase that
     * new target. A target of 0 resets the arc at once.
     */
    private void animateProgress(int currentIndex, int progress) {
        currentProgress = progress;
        if (progress == 0) {
            progressView.setProgress(0);
        } else {
            if (currentIndex + 1 <= progress) {
                progressView.setProgress(currentIndex + 1);
                if (currentIndex + 1 < 100) {
                    Message m = new Message();
                    m.what = 0;
                    m.arg2 = currentIndex + 1;
                    progressHandler.sendMessageDelayed(m, 20);
                }
            }
        }
    }

    /**
     * These are static, so they are shared by all instances and keep their values between binds.
     * In this code, totalProgress only grows in bindWithTotal and progressLocked is only read.
     */
    public static int totalProgress = 0;
    public static boolean progressLocked = false;

    /**
     * onLoaded follows a successful like and carries the summed count. onItemGone follows error
     * code 2017.
     */
    public interface Callback {
        void onLoaded(int totalCount, List<EmotionLikeItem> list);

        void onItemGone();
    }
}
