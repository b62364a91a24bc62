/*
 * Shows one Card at a time inside a layout that holds four stacked card roots (normal, error,
 * large and yellow) and switches between them by changing their alpha. show() looks up the roots
 * once, fills in text and images, and fades the whole view in if it is hidden. When a card is
 * already shown, a size change animates the height between the default and maximum heights, and a
 * type change cross-fades the old root into the new one. mCard is the card now shown and
 * mLastCardRoot is the root of the card before it; every alpha update reads both. At most one
 * alpha ObjectAnimator and one ValueAnimator run at a time, because each new one cancels the
 * previous one after removing its listeners.
 */
package com.megvii.alibaba.door.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.util.ImageLoaderManager;

import java.lang.ref.WeakReference;

public class CardView extends RelativeLayout {

    public static final int MSG_DISMISS_CARD = 1000;
    public static final int SCALE_ANIMATOR_DURATION = 400;
    public static final int ALPHA_ANIMATOR_DURATION = 200;
    public static final boolean AUTO_DISMISS = false;
    public static final int TIME_DELAYED_DISMISS_CARD = 3000;
    /**
     * Card heights in dp; converted to px once per instance, using the display density.
     */
    public static final int DEFAULT_HEIGHT_DP = 270;
    public static final int MAX_HEIGHT_DP = 400;
    /**
     * Message text sizes used by initChildData: 48 for messages shorter than 11 characters, 42
     * otherwise.
     */
    public static final int MESSAGE_TEXT_SIZE_42 = 42;
    public static final int MESSAGE_TEXT_SIZE_48 = 48;


    /**
     * Calls dismiss() for any message it receives, and holds the view only through a weak
     * reference.
     */
    private CardViewHandler mHandler = new CardViewHandler(this);

    ImageView mPhotoView;
    TextView mNormalCardPromptView;
    TextView mLargeCardNameView;
    TextView mYellowCardNameView;
    ImageView mYellowPhotoView;
    TextView mNormalCardMessageView;
    TextView mErrorCardMessageView;
    View mNormalCardRoot;
    View mLargeCardRoot;
    View mErrorCardRoot;
    View mYellowCardRoot;

    private Card mCard;
    /**
     * Field initializers run after the super constructor has stored the context, so getContext()
     * is usable here. At density 2.0 this gives 800 px, and the default height gives 540 px.
     */
    private int mMaxHeight = dip2px(getContext(), MAX_HEIGHT_DP);
    private int mDefaultHeight = dip2px(getContext(), DEFAULT_HEIGHT_DP);

    /**
     * Drives the height and cross-fade animations; it is replaced each time one of those
     * animations starts.
     */
    private ValueAnimator mCurrentValueAnimator;
    /**
     * Drives the whole-view fade in or out; its state tells show() whether a fade-out is still in
     * progress.
     */
    private ObjectAnimator mCurrentObjectAnimator;
    /**
     * Root of the previously shown card, which updateChildView fades to 1 - alpha.
     */
    private View mLastCardRoot;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout must contain the four card root ids before the first call, because initChildView
     * looks them up with findViewById. A null card is ignored.
     */
    public synchronized void show(Card card) {
        if (card != null) {
            initChildView();
            // Text and images are set before any animation starts, so the first visible frame
            // already shows the new content.
            initChildData(card);
            // After dismiss() the view stays VISIBLE until the fade-out ends. Forcing GONE here
            // makes the next block fade the view back in instead of letting the fade-out finish.
            if (mCard == null && mCurrentObjectAnimator != null && mCurrentObjectAnimator.isRunning()) {
                setVisibility(GONE);
            }
            // A hidden view skips the size and colour animations: its height is set directly and
            // the new root becomes fully opaque, while the previous root goes to alpha 0.
            if (getVisibility() != VISIBLE) {
                onHiddenChanged();
                initHeight(card);
                updateChildView(card,1);
            }
            // Both checks compare with the card shown before, so neither runs on the first show or
            // after a dismiss. A size change takes priority, and the colour cross-fade runs only
            // when the size is the same.
            if (mCard != null && mCard.getSize() != card.getSize()) {
                onSizeChanged(card);
            } else if (mCard != null && mCard.getType() != card.getType()) {
                onColorChanged(card);
            }
            // The previous card's root is stored before mCard is replaced. Later animation frames
            // read it through updateChildView and fade it out.
            mLastCardRoot = getCardView(mCard);
            mCard = card;
        }
    }

    public synchronized void dismiss() {
        if (getVisibility() == VISIBLE) {
            onHiddenChanged();
        }
        // Clearing mCard makes the next show() act like a first show, with no size or colour
        // animation.
        mCard = null;
    }


    /**
     * Toggles visibility with an alpha fade. A view that is not VISIBLE fades in; otherwise it
     * fades out.
     */
    private synchronized void onHiddenChanged() {

        // Listeners are removed before cancel(), because cancel() also calls onAnimationEnd.
        // Without this, a cancelled fade-out would set GONE on a view that is just fading back in.
        if (mCurrentObjectAnimator != null) {
            mCurrentObjectAnimator.removeAllListeners();
            mCurrentObjectAnimator.cancel();
        }

        if (getVisibility() != VISIBLE) {
            mCurrentObjectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            mCurrentObjectAnimator.setDuration(ALPHA_ANIMATOR_DURATION);
            mCurrentObjectAnimator.setInterpolator(new AccelerateInterpolator());
            mCurrentObjectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view becomes VISIBLE as soon as the fade-in starts, so getVisibility()
                    // reports it as shown from then on.
                    setVisibility(VISIBLE);
                }
            });
            mCurrentObjectAnimator.start();
        } else {
            mCurrentObjectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            mCurrentObjectAnimator.setDuration(ALPHA_ANIMATOR_DURATION);
            mCurrentObjectAnimator.setInterpolator(new AccelerateInterpolator());
            mCurrentObjectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only when the fade-out ends; until then show() still sees the
                    // view as VISIBLE.
                    setVisibility(GONE);
                }
            });
            mCurrentObjectAnimator.start();
        }
    }

    /**
     * Animates the height toward the new card's size over 400 ms, cross-fading the roots in step
     * with the height.
     */
    private synchronized void onSizeChanged(@Nullable final Card card) {
        if (card != null) {
            if (mCurrentValueAnimator != null) {
                mCurrentValueAnimator.removeAllUpdateListeners();
                mCurrentValueAnimator.cancel();
            }

            final boolean isNormal = card.getSize() == Card.Size.NORMAL;
            if (card.getSize() == Card.Size.NORMAL) {
                mCurrentValueAnimator = ValueAnimator.ofInt(mMaxHeight, mDefaultHeight);
            } else {
                mCurrentValueAnimator = ValueAnimator.ofInt(mDefaultHeight, mMaxHeight);
            }
            mCurrentValueAnimator.setDuration(SCALE_ANIMATOR_DURATION);
            mCurrentValueAnimator.setInterpolator(new DecelerateInterpolator());
            mCurrentValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // The height's position between the two heights becomes a fraction from 0 to
                    // 1. With 540 and 800 px, a height of 670 gives (670 - 540) / 260 = 0.5. When
                    // shrinking to NORMAL, the height runs from 800 to 540, so 1 - alpha takes the
                    // new root from 0 to 1.
                    float alpha = ((float) (height - mDefaultHeight) * 1.0f) / (float) (mMaxHeight - mDefaultHeight);
                    updateChildView(card,isNormal ? 1- alpha:alpha);
                    setHeight(height);
                }
            });
            mCurrentValueAnimator.start();
        }
    }

    /**
     * Cross-fades from the previous root to the new card's root over 400 ms without changing the
     * height.
     */
    private synchronized void onColorChanged(@Nullable final Card card) {
        if (mCurrentValueAnimator != null) {
            mCurrentValueAnimator.removeAllUpdateListeners();
            mCurrentValueAnimator.cancel();
            // A cancelled size animation can leave the height between the two values, so it is
            // reset to the height that matches this card's size.
            initHeight(card);
        }
        mCurrentValueAnimator = ValueAnimator.ofFloat(0,1);
        mCurrentValueAnimator.setDuration(SCALE_ANIMATOR_DURATION);
        mCurrentValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mCurrentValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                updateChildView(card,alpha);
            }
        });
        mCurrentValueAnimator.start();
    }

    /**
     * Gives the root for card the given alpha and the previous card's root the rest, and makes
     * every other root transparent. If card maps to no root, only the previous root is faded.
     */
    private void updateChildView(@Nullable Card card,float alpha) {
        if(mLastCardRoot!=null) {
            mLastCardRoot.setAlpha(1 - alpha);
        }

        View view = getCardView(card);

        if(view!=null){
            view.setAlpha(alpha);

            // Any root that is neither the new card's nor the previous card's is hidden, so cards
            // from earlier shows do not show through the cross-fade.
            if(mNormalCardRoot!=view&&mNormalCardRoot!=mLastCardRoot){
                mNormalCardRoot.setAlpha(0);
            }
            if(mErrorCardRoot!=view&&mErrorCardRoot!=mLastCardRoot){
                mErrorCardRoot.setAlpha(0);
            }
            if(mLargeCardRoot!=view&&mLargeCardRoot!=mLastCardRoot){
                mLargeCardRoot.setAlpha(0);
            }
            if(mYellowCardRoot!=view&&mYellowCardRoot!=mLastCardRoot){
                mYellowCardRoot.setAlpha(0);
            }
        }

    }


    /**
     * Each root and its child views are looked up only while the cached root is still null. After
     * the first show() they are reused, and the avatar setters can reach the photo views from then
     * on.
     */
    private void initChildView() {
        if(mNormalCardRoot == null){
            mNormalCardRoot = findViewById(R.id.layout_card_normal);
            mNormalCardRoot.setTag("normal");
            mNormalCardMessageView = (TextView) mNormalCardRoot.findViewById(R.id.tv_message_normal_card_layout);
            mNormalCardPromptView= (TextView) mNormalCardRoot.findViewById(R.id.tv_prompt_normal_card_layout);

        }

        if(mErrorCardRoot == null){
            mErrorCardRoot = findViewById(R.id.layout_card_error);
            mErrorCardMessageView = (TextView) findViewById(R.id.tv_message_error_card_layout);
            mErrorCardRoot.setTag("error");
        }

        if(mLargeCardRoot == null){
            mLargeCardRoot = findViewById(R.id.layout_card_large);
            mPhotoView = (ImageView) mLargeCardRoot.findViewById(R.id.iv_photo_large_card_layout);
            mLargeCardNameView = (TextView) findViewById(R.id.tv_name_large_card_layout);
            mLargeCardRoot.setTag("large");
        }

        if(mYellowCardRoot == null){
            mYellowCardRoot = findViewById(R.id.layout_card_yellow);
            mYellowPhotoView = (ImageView) mYellowCardRoot.findViewById(R.id.iv_photo_yellow_card_layout);
            mYellowCardNameView = (TextView) findViewById(R.id.tv_name_yellow_card_layout);
            mYellowCardRoot.setTag("yellow");
        }
    }

    private void initChildData(@Nullable Card card) {
        if (card != null ) {

            // The first switch fills the photo and name for LARGE cards. The second switch then
            // fills the message views for every size.
            switch (card.getSize()){
                case NORMAL:
                    break;
                case LARGE:
                    switch (card.getType()) {
                        case PROMPT:
                            // The image is chosen in order: the bitmap if it is set, then a
                            // non-zero resource id, then the default photo.
                            if (card.getBitmap() != null) {
                                mPhotoView.setImageBitmap(card.getBitmap());
                            } else if (card.getResourceId() != 0) {
                                mPhotoView.setImageResource(card.getResourceId());
                            } else {
                                mPhotoView.setImageResource(R.drawable.ic_photo_default);
                            }
                            mLargeCardNameView.setText(card.getMessage());
                            break;
                        case YELLOW:
                            if (card.getBitmap() != null) {
                                mYellowPhotoView.setImageBitmap(card.getBitmap());
                            } else if (card.getResourceId() != 0) {
                                mYellowPhotoView.setImageResource(card.getResourceId());
                            } else {
                                mYellowPhotoView.setImageResource(R.drawable.ic_photo_default);
                            }
                            mYellowCardNameView.setText(card.getMessage());
                            break;
                    }
                    break;
                default:return;
            }

            switch (card.getType()) {
                case PROMPT:
                case YELLOW:
                    mNormalCardMessageView.setText(card.getMessage());

                    // An empty or null prompt hides the prompt line, so a prompt from an earlier
                    // card does not stay on screen.
                    if(TextUtils.isEmpty(card.getPrompt())){
                        mNormalCardPromptView.setVisibility(GONE);
                    }else{
                        mNormalCardPromptView.setText(card.getPrompt());
                        mNormalCardPromptView.setVisibility(VISIBLE);
                    }
                    // With an empty message the method returns before setting the text size, so
                    // the size from the previous card is kept.
                    if(TextUtils.isEmpty(card.getMessage()))return;
                    // setTextSize(float) uses sp. For example, a 10-character message gets 48 sp
                    // and an 11-character one gets 42 sp.
                    mNormalCardMessageView.setTextSize(card.getMessage().length() < 11 ? MESSAGE_TEXT_SIZE_48 : MESSAGE_TEXT_SIZE_42);
                    break;
                case ERROR:
                    mErrorCardMessageView.setText(card.getMessage());

                    if(TextUtils.isEmpty(card.getMessage()))return;
                    mErrorCardMessageView.setTextSize(card.getMessage().length() < 11 ? MESSAGE_TEXT_SIZE_48 : MESSAGE_TEXT_SIZE_42);
                    break;
            }
        }
    }


    /**
     * A null card leaves the height unchanged.
     */
    private void initHeight(@Nullable Card card) {
        if (card != null && card.getSize() == Card.Size.NORMAL) {
            setHeight(mDefaultHeight);
        } else if (card != null && card.getSize() == Card.Size.LARGE) {
            setHeight(mMaxHeight);
        }
    }

    private void setHeight(int height) {
        // The cast means this view must sit directly inside a FrameLayout. requestLayout() is
        // needed for the changed height to take effect.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = height;
        requestLayout();
    }

    /**
     * Maps a NORMAL card to the normal root for PROMPT and the error root for ERROR, and a LARGE
     * card to the large root for PROMPT and the yellow root for YELLOW. Every other combination,
     * and null, returns null.
     */
    private View getCardView(@Nullable Card card){
        if (card != null && card.getSize() == Card.Size.NORMAL) {
            if (card.getType() == Card.Type.PROMPT) {
                return mNormalCardRoot;
            } else if (card.getType() == Card.Type.ERROR) {
                return mErrorCardRoot;
            }
        } else if (card != null && card.getSize() == Card.Size.LARGE) {
            if (card.getType() == Card.Type.PROMPT) {
                return mLargeCardRoot;
            } else if (card.getType() == Card.Type.YELLOW) {
                return mYellowCardRoot;
            }
        }

        return null;
    }

    /**
     * Does nothing until the first show() has looked up the photo view. Otherwise it passes the
     * url and drawable to ImageLoaderManager for the large card's photo.
     */
    public void setPromptAvatar(String url, Drawable drawable) {
        if (mPhotoView != null) {
            ImageLoaderManager.loadSimplay(url, mPhotoView, drawable);
        }
    }

    /**
     * Does the same for the yellow card's photo view.
     */
    public void setYellowAvatar(String url, Drawable drawable) {
        if (mYellowPhotoView != null) {
            ImageLoaderManager.loadSimplay(url, mYellowPhotoView, drawable);
        }
    }


    static class CardViewHandler extends Handler {

        private WeakReference<CardView> mViewWeakReference;

        private CardViewHandler(CardView cardView) {
            mViewWeakReference = new WeakReference<>(cardView);
        }

        @Override
        public void handleMessage(Message msg) {
            CardView cardView = mViewWeakReference.get();
            if (cardView != null) {
                cardView.dismiss();
            }
        }
    }

    /**
     * Clips a view to a rounded rectangle the size of the referenced image, with a corner radius
     * of half its width. For example, a 120 by 120 image gets radius 60, which makes a circle. If
     * the image has been collected, the outline is left unchanged.
     */
    static class PhotoViewOutlineProvider extends ViewOutlineProvider {

        private WeakReference<ImageView> mViewWeakReference;

        private PhotoViewOutlineProvider(ImageView imageView) {
            mViewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        public void getOutline(View view, Outline outline) {
            ImageView imageView = mViewWeakReference.get();
            if (imageView != null) {
                outline.setRoundRect(0, 0, imageView.getWidth(), imageView.getHeight(), imageView.getWidth() / 2);
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dipValue * scale + 0.5f);
    }
}
