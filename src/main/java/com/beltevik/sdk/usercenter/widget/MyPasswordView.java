/*
 * Custom View acting as a six-digit PIN entry. Touching it takes focus and asks the input method
 * for a numeric keyboard; onCreateInputConnection offers a non-editor connection so typed digits
 * arrive as key events in onKeyDown, which appends to or deletes from one shared StringBuilder.
 * onDraw paints six boxes with a dot for each stored digit. The listener gets passwordChange on
 * every edit, passwordComplete when the sixth digit lands and keyEnterPress for Enter, while
 * cleanPassword empties the buffer without notifying it.
 */
package com.beltevik.sdk.usercenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * 六格数字密码输入框：点击弹出数字键盘，每输入一位画一个圆点，输满 6 位回调 passwordComplete。
 */
public class MyPasswordView extends View {

    private static final int PASSWORD_LENGTH = 6;

    /**
     * Holds the entered digits; its length stays between 0 and 6 and decides how many dots onDraw
     * paints.
     */
    private final StringBuilder mPassword = new StringBuilder();
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every box in onDraw so drawing allocates no new rect per frame.
     */
    private final RectF mRect = new RectF();
    /**
     * May be null; every callback site checks it first.
     */
    private PasswordListener mListener;

    public interface PasswordListener {
        /**
         * 输满 6 位
         */
        void passwordComplete(String pwd);

        /**
         * 每次输入或删除
         */
        void passwordChange(String pwd);

        /**
         * 按下键盘的确认键
         */
        void keyEnterPress(String text, boolean isEnter);
    }

    public MyPasswordView(Context context) {
        this(context, null);
    }

    public MyPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One density unit in pixels makes the box outline about 1dp wide on any screen; e.g.
        // density 3 gives a 3px stroke.
        float density = context.getResources().getDisplayMetrics().density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(density);
        mBoxPaint.setColor(Color.GRAY);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.BLACK);
        // Focusable in touch mode so requestFocus in onTouchEvent succeeds and the keyboard can
        // target this view.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    public void cleanPassword() {
        // Clears the buffer and redraws; no listener callback fires, so a caller tracking the text
        // must reset its own copy.
        mPassword.setLength(0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each box is a sixth of the spec width; width 600px gives 100px boxes, and 100px becomes
        // the height unless the parent fixed it exactly. Width is taken from the spec size in
        // every mode, so an UNSPECIFIED spec of size 0 measures as zero width.
        int box = width / PASSWORD_LENGTH;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(width, box);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float boxWidth = (float) getWidth() / PASSWORD_LENGTH;
        // Insetting each rect by half the stroke keeps the outline inside the view; with a 3px
        // stroke every side is pulled in 1.5px.
        float half = mBoxPaint.getStrokeWidth() / 2;
        // Dot radius is an eighth of the smaller of box width and view height; 100px boxes in a
        // 100px-high view give 12.5px.
        float radius = Math.min(boxWidth, getHeight()) / 8;
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Each box spans its sixth shrunk by half a stroke, so the outlines of neighbouring
            // boxes meet exactly at the shared edge.
            mRect.set(i * boxWidth + half, half, (i + 1) * boxWidth - half, getHeight() - half);
            canvas.drawRect(mRect, mBoxPaint);
            // Dots fill boxes left to right, one per stored digit; the digits themselves are never
            // drawn.
            if (i < mPassword.length()) {
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mDotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP takes focus and shows the keyboard, so a press that wanders still opens
        // it on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // Returning true for every action keeps the gesture coming to this view, which is what
        // lets ACTION_UP arrive.
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Marks the view as a text editor for the input method framework, alongside
        // onCreateInputConnection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Requests a numeric password keyboard with a Done action; other keys may still arrive and
        // onKeyDown filters them.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // 非完整编辑器：键盘输入的文字会转成按键事件交给 onKeyDown
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys map to characters by their offset from KEYCODE_0; e.g. KEYCODE_7 becomes '0'
        // + 7 = '7'. Once six digits are stored, further digits are consumed but ignored.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (mPassword.length() < PASSWORD_LENGTH) {
                mPassword.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                invalidate();
                if (mListener != null) {
                    String pwd = mPassword.toString();
                    mListener.passwordChange(pwd);
                    // passwordChange always fires before passwordComplete, and complete fires only
                    // on the step from five to six digits, never again while the buffer stays
                    // full.
                    if (pwd.length() == PASSWORD_LENGTH) {
                        mListener.passwordComplete(pwd);
                    }
                }
            }
            return true;
        }
        // Delete removes the last digit; on an empty buffer the key is consumed with no callback.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
                invalidate();
                if (mListener != null) {
                    mListener.passwordChange(mPassword.toString());
                }
            }
            return true;
        }
        // Enter reports the current text whatever its length, with isEnter always true.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mListener != null) {
                mListener.keyEnterPress(mPassword.toString(), true);
            }
            return true;
        }
        // Other keys fall through to View's default handling and never reach the buffer.
        return super.onKeyDown(keyCode, event);
    }
}
