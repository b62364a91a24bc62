/*
 * Shows one of four stacked card layouts (normal, error, large, yellow) inside this layout and
 * switches between them as show() is called with successive cards. show() looks up the child roots
 * once, fills their texts and images from the card, makes the view visible with a height matching
 * the card's size, and, when a card is already shown, starts a height animation if the size
 * changed or a progress animation if only the type changed. Each animation frame calls
 * updateChildView, which makes the current card's root opaque and the others transparent. mCard
 * and mLastCardRoot carry the previous card between calls, and dismiss() hides the view and clears
 * mCard so the next show() starts without animation.
 */
package com.megvii.alibaba.door.ui.view;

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
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.util.ImageLoaderManager;

import java.lang.ref.WeakReference;

public class CardView2 extends RelativeLayout {

    public static final boolean AUTO_DISMISS = false;
    public static final int MSG_DISMISS_CARD = 1000;
    public static final int TIME_DELAYED_DISMISS_CARD = 3000;

    public static final int DEFAULT_HEIGHT_DP = 270;
    public static final int MAX_HEIGHT_DP = 270;

    public static final int SCALE_ANIMATOR_DURATION = 400;
    public static final int ALPHA_ANIMATOR_DURATION = 200;

    public static final int MESSAGE_TEXT_SIZE_42 = 42;
    public static final int MESSAGE_TEXT_SIZE_48 = 48;

    /**
     * Child views are found lazily by initChildView on the first show(); until then they are null,
     * so setPromptAvatar and setYellowAvatar do nothing before that call.
     */
    ImageView mPhotoView;
    ImageView mYellowPhotoView;
    TextView mLargeCardNameView;
    TextView mYellowCardNameView;
    TextView mNormalCardMessageView;
    TextView mNormalCardPromptView;
    TextView mErrorCardMessageView;
    View mNormalCardRoot;
    View mErrorCardRoot;
    View mLargeCardRoot;
    View mYellowCardRoot;
    /**
     * Card currently shown, or null before the first show() and after dismiss(); show() compares
     * the new card with it to choose an animation.
     */
    private Card mCard;
    /**
     * Holds this view only weakly, so queued messages do not keep the view alive.
     */
    private CardViewHandler mHandler = new CardViewHandler(this);
    /**
     * Root of the card that was shown before the latest show(); updateChildView makes it
     * transparent.
     */
    private View mLastCardRoot;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here. At density 2.0, 270 dp becomes 540 px.
     */
    private int mMaxHeight = dip2px(getContext(), MAX_HEIGHT_DP);
    private int mDefaultHeight = dip2px(getContext(), DEFAULT_HEIGHT_DP);
    private ObjectAnimator mCurrentObjectAnimator;
    /**
     * Cancelled, with its update listeners removed, before onSizeChanged or onColorChanged starts
     * another, so an older animation cannot keep resizing or swapping roots after a newer card
     * arrives.
     */
    private ValueAnimator mCurrentValueAnimator;

    public CardView2(Context context) {
        this(context, null);
    }

    public CardView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CardView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null cards are ignored. A hidden view is made visible and sized at once with no animation.
     * The size check comes before the type check, so a card that differs in both size and type
     * gets only the height animation.
     */
    public synchronized void show(Card card) {
        if (card == null) return;
        initChildView();
        initChildData(card);
        if (getVisibility() != VISIBLE) {
            onHiddenChanged();
            initHeight(card);
            updateChildView(card, 1.0f);
        }
        if (mCard != null && mCard.getSize() != card.getSize()) {
            onSizeChanged(card);
        } else if (mCard != null && mCard.getType() != card.getType()) {
            onColorChanged(card);
        }
        // getCardView(mCard) runs before mCard is replaced, so it yields the old card's root, or
        // null on the first show or after dismiss.
        mLastCardRoot = getCardView(mCard);
        mCard = card;
    }

    /**
     * Clearing mCard makes the next show() treat its card as new, so that card gets no size or
     * colour animation.
     */
    public synchronized void dismiss() {
        if (getVisibility() == VISIBLE) {
            onHiddenChanged();
        }
        mCard = null;
    }

    public void setPromptAvatar(String avatarFileName, Drawable defaultDrawable) {
        if (mPhotoView != null) {
            ImageLoaderManager.loadSimplay(avatarFileName, mPhotoView, defaultDrawable);
        }
    }

    public void setYellowAvatar(String avatarFileName, Drawable defaultDrawable) {
        if (mYellowPhotoView != null) {
            ImageLoaderManager.loadSimplay(avatarFileName, mYellowPhotoView, defaultDrawable);
        }
    }

    /**
     * Flips visibility between VISIBLE and GONE rather than setting a fixed state, so callers
     * check getVisibility() first, as show() and dismiss() do.
     */
    private synchronized void onHiddenChanged() {
        if (mCurrentObjectAnimator != null) {
            mCurrentObjectAnimator.removeAllListeners();
            mCurrentObjectAnimator.cancel();
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private synchronized void onSizeChanged(@Nullable Card card) {
        if (card == null) return;
        if (mCurrentValueAnimator != null) {
            mCurrentValueAnimator.removeAllUpdateListeners();
            mCurrentValueAnimator.cancel();
        }
        // A NORMAL card shrinks from the max height to the default height; any other size grows
        // from default to max over SCALE_ANIMATOR_DURATION ms.
        final boolean showNormalCard = card.getSize() == Card.Size.NORMAL;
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
                int value = (int) animation.getAnimatedValue();
                // Maps the current height to 0 at the default height and 1 at the max height; for
                // a shrink to a normal card it is inverted, so the value passed on still rises
                // from 0 toward 1 as the animation runs.
                float progress = (value - mDefaultHeight) * 1.0f / (mMaxHeight - mDefaultHeight);
                updateChildView(card, showNormalCard ? 1 - progress : progress);
                setHeight(value);
            }
        });
        mCurrentValueAnimator.start();
    }

    /**
     * Leaves the height as it is and runs a 0 to 1 progress, calling updateChildView on each frame
     * to swap which root is visible.
     */
    private synchronized void onColorChanged(@Nullable Card card) {
        if (mCurrentValueAnimator != null) {
            mCurrentValueAnimator.removeAllUpdateListeners();
            mCurrentValueAnimator.cancel();
        }
        mCurrentValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mCurrentValueAnimator.setDuration(SCALE_ANIMATOR_DURATION);
        mCurrentValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mCurrentValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                updateChildView(card, progress);
            }
        });
        mCurrentValueAnimator.start();
    }

    /**
     * The last root is made transparent before the current one is made opaque, so when both are
     * the same view it ends up visible. The remaining roots are hidden only when a current root
     * exists; if getCardView returns null, only the last root is hidden.
     */
    private void updateChildView(@Nullable Card card, float progress) {
        if (mLastCardRoot != null) {
            mLastCardRoot.setAlpha(0.0f);
        }
        View curCardRoot = getCardView(card);
        if (curCardRoot != null) {
            curCardRoot.setAlpha(1.0f);
            if (mNormalCardRoot != curCardRoot && mNormalCardRoot != mLastCardRoot) {
                mNormalCardRoot.setAlpha(0.0f);
            }
            if (mErrorCardRoot != curCardRoot && mErrorCardRoot != mLastCardRoot) {
                mErrorCardRoot.setAlpha(0.0f);
            }
            if (mLargeCardRoot != curCardRoot && mLargeCardRoot != mLastCardRoot) {
                mLargeCardRoot.setAlpha(0.0f);
            }
            if (mYellowCardRoot != curCardRoot && mYellowCardRoot != mLastCardRoot) {
                mYellowCardRoot.setAlpha(0.0f);
            }
        }
    }

    /**
     * Each root is looked up only while its field is null, so repeated show() calls reuse the same
     * views. Some text views are searched from this whole layout rather than from their root, so
     * those ids must be unique within it.
     */
    private void initChildView() {
        if (mNormalCardRoot == null) {
            mNormalCardRoot = findViewById(R.id.layout_card_normal);
            mNormalCardRoot.setTag("normal");
            mNormalCardMessageView = (TextView) mNormalCardRoot.findViewById(R.id
                    .tv_message_normal_card_layout);
            mNormalCardPromptView = (TextView) mNormalCardRoot.findViewById(R.id
                    .tv_prompt_normal_card_layout);
        }
        if (mErrorCardRoot == null) {
            mErrorCardRoot = findViewById(R.id.layout_card_error);
            mErrorCardMessageView = (TextView) findViewById(R.id.tv_message_error_card_layout);
            mErrorCardRoot.setTag("error");
        }
        if (mLargeCardRoot == null) {
            mLargeCardRoot = findViewById(R.id.layout_card_large);
            mPhotoView = (ImageView) mLargeCardRoot.findViewById(R.id.iv_photo_large_card_layout);
            mLargeCardNameView = (TextView) findViewById(R.id.tv_name_large_card_layout);
            mLargeCardRoot.setTag("large");
        }
        if (mYellowCardRoot == null) {
            mYellowCardRoot = findViewById(R.id.layout_card_yellow);
            mYellowPhotoView = (ImageView) mYellowCardRoot.findViewById(R.id
                    .iv_photo_yellow_card_layout);
            mYellowCardNameView = (TextView) findViewById(R.id.tv_name_yellow_card_layout);
            mYellowCardRoot.setTag("yellow");
        }
    }

    /**
     * Large cards take their photo from the bitmap if present, else from a non-zero resource id,
     * else from a default image. Sizes other than NORMAL and LARGE return before any text is set.
     */
    private void initChildData(@Nullable Card card) {
        if (card == null) return;
        switch (card.getSize()) {
            case NORMAL:
                break;
            case LARGE:
                switch (card.getType()) {
                    case PROMPT:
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
            default:
                return;
        }
        // The small card texts are filled for both sizes so a later size change shows current data
        switch (card.getType()) {
            case PROMPT:
            case YELLOW:
                mNormalCardMessageView.setText(card.getMessage());
                // An empty or null prompt hides the prompt view; otherwise it is set and made
                // visible again, since an earlier card may have hidden it.
                if (TextUtils.isEmpty(card.getPrompt())) {
                    mNormalCardPromptView.setVisibility(GONE);
                } else {
                    mNormalCardPromptView.setText(card.getPrompt());
                    mNormalCardPromptView.setVisibility(VISIBLE);
                }
                // Messages shorter than 11 characters get size 48 and longer ones 42, in scaled
                // pixels; for example, a 7-character message is shown at 48.
                if (!TextUtils.isEmpty(card.getMessage())) {
                    mNormalCardMessageView.setTextSize(card.getMessage().length() < 11 ?
                            MESSAGE_TEXT_SIZE_48 : MESSAGE_TEXT_SIZE_42);
                }
                break;
            // getCardView maps ERROR only to the normal size, but the error text is filled
            // whatever the card's size.
            case ERROR:
                mErrorCardMessageView.setText(card.getMessage());
                if (!TextUtils.isEmpty(card.getMessage())) {
                    mErrorCardMessageView.setTextSize(card.getMessage().length() < 11 ?
                            MESSAGE_TEXT_SIZE_48 : MESSAGE_TEXT_SIZE_42);
                }
                break;
        }
    }

    /**
     * A null card or any other size leaves the height unchanged.
     */
    private void initHeight(@Nullable Card card) {
        if (card != null && card.getSize() == Card.Size.NORMAL) {
            setHeight(mDefaultHeight);
        } else if (card != null && card.getSize() == Card.Size.LARGE) {
            setHeight(mMaxHeight);
        }
    }

    /**
     * Requires a FrameLayout parent: the cast fails with another parent's layout params, and
     * getLayoutParams() is null before the view is attached. The params are changed in place, so
     * requestLayout() is needed for the new height to take effect.
     */
    private void setHeight(int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = height;
        requestLayout();
    }

    /**
     * Only four size and type pairs have a root; a null card or any other pair, such as a NORMAL
     * YELLOW card, gives null.
     */
    private View getCardView(@Nullable Card card) {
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
     * Adding 0.5 before truncating rounds to the nearest pixel: 270 dp at density 1.5 gives 405 +
     * 0.5 = 405.5, which is cast to 405.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5F);
    }

    /**
     * Clips to a rounded rectangle whose corner radius is half the image's width, which gives a
     * circle for a square image. It holds the image weakly and sets no outline once the image has
     * been collected.
     */
    static class PhotoViewOutlineProvider extends ViewOutlineProvider {

        private WeakReference<ImageView> mViewWeakReference;

        private PhotoViewOutlineProvider(ImageView view) {
            mViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void getOutline(View view, Outline outline) {
            ImageView imageView = mViewWeakReference.get();
            if (imageView != null) {
                outline.setRoundRect(0, 0, imageView.getWidth(), imageView.getHeight(), imageView
                        .getWidth() / 2);
            }
        }
    }

    /**
     * Dismisses the card on any message, whatever its what value, and does nothing once the view
     * has been collected.
     */
    static class CardViewHandler extends Handler {

        private WeakReference<CardView2> mViewWeakReference;

        private CardViewHandler(CardView2 view) {
            mViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CardView2 view = mViewWeakReference.get();
            if (view != null) {
                view.dismiss();
            }
        }
    }
}
