package com.obdavik.tech.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.obdavik.tech.families1.lib.ILesson;
import com.obdavik.tech.general.utils.CExamAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class responsible for initiating and executing a drag.
 */
public class CDragController {

    private static final String TAG = "DragController";
    /** Indicates the drag is a move.  */
    public static int DRAG_ACTION_MOVE = 0;
    /** Indicates the drag is a copy.  */
    public static int DRAG_ACTION_COPY = 1;
    /** The view that moves around while dragging. */
    private CDragView mDragView;
    /** Who can receive drop events */
    private ArrayList<IDropTarget> mDropTargets = new ArrayList<IDropTarget>();

    private IDragSource mDragSource;
    private Object mDragInfo;

    private InputMethodManager mInputMethodManager;
    private IDropTarget mLastDropTarget;
    private IBinder mWindowToken;
    private View mMoveTarget;
    /** Last touch point x position. */
    private float mMotionDownX;

    /** Last touch point y position. */
    private float mMotionDownY;

    private Activity mContext;
    private Rect mRectTemp = new Rect();
    private final int[] mCoordinatesTemp = new int[2];

    private DragListener mListener;
    /** X offset from the upper-left corner of the cell to where we touched. */
    private float mTouchOffsetX;

    /** Y offset from the upper-left corner of the cell to where we touched. */
    private float mTouchOffsetY;

    /** Indicates whether a drag is in progress */
    private boolean mDragging;

    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    private View mOriginator;
    //my attributes
    private FrameLayout m_dragLayout;
    private HashMap< Integer , Integer> m_dropIds ;
    private Integer m_closedCardBackground;
    private HashMap< Integer, Integer[]> m_dragToRawResource;
    private HashMap< Integer , Integer> m_dragToResultResource;
    private CExamAudioPlayer  m_examAudioPlayer;
    private ILesson m_lesson;

    public CDragController(ILesson lesson)
    {
        mContext = lesson.getContext();
        m_lesson = lesson;
        m_examAudioPlayer = CApplicationController.instance(lesson.getContext()).m_examAudioPlayer;
    }

    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    public void startDrag(View v, IDragSource source, Object dragInfo, int dragAction)
    {

        // When the source refuses, nothing changes: the view stays visible and no listener is
        // told.
        if (! source.allowDrag())
            return;
        mOriginator = v;
        // A null bitmap means the drawing cache could not be built; the drag is then not started
        // and the view is not hidden.
        Bitmap b = getViewBitmap(v);

        if (b == null)
        {
            return;
        }

        int[] loc = mCoordinatesTemp;
        v.getLocationOnScreen(loc);

        // The view's screen position serves as the drag-layer origin, so the touch offset is touch
        // minus view corner. For a touch at (150, 300) on a view at (100, 250), the offset is (50,
        // 50).
        int dragLayerX =  loc[0];
        int dragLayerY = loc[1];
        startDrag(b, dragLayerX, dragLayerY, 0, 0,
                b.getWidth(), b.getHeight(), source, dragInfo, dragAction);

        b.recycle();

        // Hide the original view only after the drag has started.
        if (dragAction == DRAG_ACTION_MOVE)
            v.setVisibility(View.GONE);

    }

    /**
     * Starts a drag from a bitmap, taking the coordinates of the initial touch and the
     * coordinates of the dragged object as distinct.
     */
    public void startDrag(Bitmap b,
            int dragLayerX, int dragLayerY, int dragRegionLeft, int dragRegionTop,
            int dragRegionWidth, int dragRegionHeight, IDragSource source, Object dragInfo,
            int dragAction)
    {

        if (mInputMethodManager == null)
        {
            mInputMethodManager = (InputMethodManager)mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        mInputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);

        // The listener runs before mDragging is set and before the drag view exists. CDragLayer
        // registers its drop targets here, so they are in place before the first move event.
        if (mListener != null)
            mListener.onDragStart(source, dragInfo, dragAction);

        // This is the same touch-minus-origin offset that is passed to CDragView. Drop targets
        // later receive it, truncated to int.
        final float registrationX = mMotionDownX - dragLayerX;
        final float registrationY = mMotionDownY - dragLayerY;

        mTouchOffsetX = registrationX;
        mTouchOffsetY = registrationY;

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;

        mDragView = new CDragView
            (mContext, b, (int)mMotionDownX - dragLayerX, (int)mMotionDownY - dragLayerY,
                dragRegionLeft, dragRegionTop, dragRegionWidth, dragRegionHeight);
        // The drag view first appears at the recorded touch point. Later moves use unclamped raw
        // coordinates.
        mDragView.show(mWindowToken, (int) mMotionDownX, (int) mMotionDownY);

    }

    public boolean isDragHandled(){
        return mDragging;
    }

    /**
     * Focus and pressed state are cleared first so they are not captured in the image. Caching and
     * a transparent background are forced only while the copy is made.
     */
    private Bitmap getViewBitmap(View v)
    {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background colour no longer matches the transparent
        // background, so it is rebuilt.
        if (color != 0)
        {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null)
        {
            Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // A copy is needed because the cache is destroyed immediately below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Call this from a drag source view's dispatchKeyEvent
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        // While a drag is in progress, every key event is reported as consumed.
        return mDragging;
    }

    /**
     * Stop dragging without dropping.
     */
    public void cancelDrag(){
        endDrag(true);
    }

    /**
     * This does nothing unless a drag is active, so a second call, from both the intercept and
     * touch paths, has no effect. dropTargetFound reflects the last target seen during moves, not
     * where the drop landed.
     */
    private void endDrag(boolean cancelled)
    {
        if (mDragging)
        {
            mDragging = false;
            if (mOriginator != null)
            {
                mOriginator.setVisibility(View.VISIBLE);
            }
            if (mListener != null)
            {
                mListener.onDragEnd(mLastDropTarget != null, cancelled);
            }
            if (mDragView != null){
                mDragView.remove();
                mDragView = null;
            }
        }
    }

    /**
     * Call this from a drag source view.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // Screen metrics are refreshed on each new gesture so that clamping follows the
            // current display size.
            recordScreenSize();
        }

        final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
        final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        switch (action)
        {
        case MotionEvent.ACTION_DOWN:

            // Remember location here and don't do any other work.
            mMotionDownX = screenX;
            mMotionDownY = screenY;
            // Each gesture starts with no drop target, so the first move over a target sends enter
            // rather than over.
            mLastDropTarget = null;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            if (mDragging) drop(screenX, screenY);
            endDrag(false);

            break;

        default:
            break;
        }

        // Once a drag starts, returning true steals the remaining events of the gesture for
        // onTouchEvent.
        return mDragging ;
    }

    void setMoveTarget(View view)
    {
        mMoveTarget = view;
    }

    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
    }

    public boolean onTouchEvent(MotionEvent ev){
        if (!mDragging)
        {
            return false;
        }

        final int action = ev.getAction();
        final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
        final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            // Remember where the motion event started
            mMotionDownX = screenX;
            mMotionDownY = screenY;
            break;
        // Moving between targets sends exit to the old one before enter to the new one. Staying on
        // one target sends over. Leaving every target sends only exit.
        case MotionEvent.ACTION_MOVE:
            // Update the drag view. don't use the clamped pos here so the dragging looks
            // that way until the user actually drops.
            mDragView.move((int) ev.getRawX(), (int) ev.getRawY());
            final int[] coordinates = mCoordinatesTemp;
            final IDropTarget dropTarget = findDropTarget(screenX, screenY, coordinates);
            if (dropTarget != null)
            {
                if (mLastDropTarget == dropTarget)
                {
                    dropTarget.onDragOver(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                }
                else
                {
                    if (mLastDropTarget != null)
                    {
                        mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                        (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                    }
                    dropTarget.onDragEnter(mDragSource, coordinates[0], coordinates[1],
                            (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                }
            }
            else
            {
                if (mLastDropTarget != null)
                {
                    mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                }
            }
            mLastDropTarget = dropTarget;
            break;
        // Here a cancel reports cancelled=true. The intercept path ends the drag with false
        // instead.
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) drop(screenX, screenY);
            endDrag(false);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Exit is always sent before acceptance is asked. Targets must also be Views because of the
     * cast passed to onDropCompleted. The result is true for any hit target, accepted or not.
     */
    private boolean drop(float x, float y)
    {
        final int[] coordinates = mCoordinatesTemp;
        final IDropTarget dropTarget = findDropTarget((int) x, (int) y, mCoordinatesTemp);
        if (dropTarget != null){
            dropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
            if (dropTarget.acceptDrop(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo))
            {
                dropTarget.onDrop(mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY,
                        mDragView, mDragInfo);
                mDragSource.onDropCompleted((View) dropTarget, true);
                return true;
            }
            else
            {
                mDragSource.onDropCompleted((View) dropTarget, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the drop target by walking the registered drop targets
     */
    private IDropTarget findDropTarget(int x, int y, int[] loc){
        final Rect r = mRectTemp;

        final ArrayList<IDropTarget> dropTargets = mDropTargets;
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            IDropTarget target = dropTargets.get(i);
            target.getHitRect(r);
            target.getLocationOnScreen(loc);
            // The hit rect is in parent coordinates. Shifting it by screen location minus left/top
            // moves it to screen space. For example, rect (20,30)-(120,130) with left 20, top 30
            // and screen location (220,430) becomes (220,430)-(320,530).
            r.offset(loc[0] - target.getLeft(), loc[1] - target.getTop());
            if (r.contains(x, y)) {
                // On a hit, loc is rewritten as the point relative to the target's screen corner.
                // For example, x = 250 gives 30.
                loc[0] = x - loc[0];
                loc[1] = y - loc[1];
                return target;
            }
        }
        return null;
    }

    private void recordScreenSize()
    {
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
    }

    /**
     * Sets the window token.
     */
    public void setWindowToken(IBinder token){
        mWindowToken = token;
    }


    /**
     * Sets the drag listner which will be notified when drags start and end.
     */
    public void setDragListener(DragListener l){
        mListener = l;
    }

    /**
     * Remove a previously installed drag listener.
     */
    public void removeDragListener(DragListener l){
        // The argument is ignored; whatever listener is set is cleared.
        mListener = null;
    }

    /**
     * Add a DropTarget to the list of potential places to receive drops.
     */
    public void addDropTarget(IDropTarget target){
    	mDropTargets.add(target);
    }

    /**
     * Don't send drop events to <em>target</em> any more.
     */
    public void removeDropTarget(IDropTarget target){
        mDropTargets.remove(target);
    }


    /**
     * Interface to receive notifications when a drag starts or stops
     */
    public interface DragListener{

        /**
         * A drag has begun
         *
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link CDragController#DRAG_ACTION_MOVE}
         *        or {@link CDragController#DRAG_ACTION_COPY}
         */
        void onDragStart(IDragSource source, Object info, int dragAction);

        /**
         * The drag has eneded
         */
        void onDragEnd(boolean dropTargetFound, boolean dragCanceled);
    }

	/**
	 * @param n
	 * @param low value such that n will always be >= low
	 * @param high value such that n will always be < high
	 * @return low if n < low, high - 1 if n >= high, n otherwise
	 */
	private static int clamp(int n, int low, int high)
	{
		// The upper bound is exclusive. For example, clamp(1080, 0, 1080) gives 1079.
		if (n < low) return low;
		if (n >= high) return high - 1;
		return n;
	}

    public void removeAllDropTargets()
    {
        // CDragLayer calls this at every drag end, so each drag starts with only the targets
        // re-added in onDragStart.
        mDropTargets = new ArrayList<IDropTarget>();
    }

    public void setDragLayout(FrameLayout dragLayout)
    {
        m_dragLayout = dragLayout;
    }

    public void removeDragView(CDragableImageView dragView)
    {
        // This needs setDragLayout to have been called first.
        m_dragLayout.removeView(dragView);
    }

    public void setDropMap(HashMap< Integer , Integer> dropIds)
    {
         m_dropIds = dropIds;
    }

    public void setRawResource(Integer dragedTumbId, Integer[] rawResources)
    {
        if (m_dragToRawResource == null)
            m_dragToRawResource = new HashMap<Integer , Integer[]>();
        // A later call for the same id replaces the earlier array.
        m_dragToRawResource.put(dragedTumbId, rawResources);
    }

    public Integer[] getDropCompleteRawAudioFile(Integer dragedImage)
    {
        Integer[] emptyArray = new Integer[0];

        // Unknown ids and an unset map both yield an empty array, so callers can use length
        // without a null check.
        if (m_dragToRawResource == null)
            return emptyArray;
        if (m_dragToRawResource.containsKey(dragedImage) )
            return m_dragToRawResource.get(dragedImage);
        return emptyArray;
    }

    public void setDropResultTumbId(Integer dragedTumbId, Integer resultTumbId)
    {
        if (m_dragToResultResource == null)
            m_dragToResultResource = new HashMap<Integer , Integer>();
        m_dragToResultResource.put(dragedTumbId, resultTumbId);
    }

    public Integer getDropResultTumbId(Integer dragedImage)
    {
        // -1 stands for "no result" both when nothing was set and when the id is unknown.
        if (m_dragToResultResource == null)
            return -1;
        if (m_dragToResultResource.containsKey(dragedImage) )
            return m_dragToResultResource.get(dragedImage);
        return -1;
    }

    public Integer getDropId(Integer id)
    {
        // Ids without a mapping map to themselves. setDropMap must have been called first.
        if (m_dropIds.containsKey(id))
            return m_dropIds.get(id);
        return id;
    }

    public void setDropBackgroundImageId(Integer back)
    {
        m_closedCardBackground = back;
    }

    public Integer getDropBackgroundImageId()
    {
        return m_closedCardBackground;
    }

    public void playDropCompletedAudio(Integer dragedImage)
    {
        Integer[] resourceArray = getDropCompleteRawAudioFile(dragedImage);
        m_examAudioPlayer.playRawAudioFiles(resourceArray, 300L);
    }

}
