/*
 * Draws the view's drawable through a BitmapShader, filling one of three shapes chosen by type: a
 * circle for 0, a rounded rectangle for 1 (the default), and an oval otherwise, each outlined by a
 * stroked border. Geometry is computed ahead of drawing. For type 0, onMeasure sets the diameter
 * and circle radius. For types 1 and 2, onSizeChanged sets the border-inset rect. On every draw,
 * onDraw rebuilds the shader from the current drawable, scaling it to cover the shape and
 * centering it, so the image is cropped rather than letterboxed.
 */
package com.beltevik.sdk.tools.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.obrelin.sdk.common.R;

/**
 * 四圆角圆形圆边
 */
public class ILRoundImageView extends AppCompatImageView {

    /**
     * This matrix is reused between draws. In the branches of updateShader, setTranslate replaces
     * its contents before preScale adds the scale.
     */
    private Matrix shaderMatrix;                            //填充 BitmapShader 矩阵
    private BitmapShader bitmapShader;                      //BitmapShader
    private Paint fillPaint;                                //填充画笔。
    private Paint borderPaint;                              //边框画笔
    private RectF rect;                                     //矩形范围
    private Path path;
    private int borderColor;
    /**
     * Applies to all four corners only while every per-corner radius below is zero.
     */
    private float cornerRadius;                             //所有的圆角半径长度
    private float leftTopCornerRadius;                      //左上角圆角半径长度
    private float leftBottomCornerRadius;                   //左下角圆角半径长度
    private float rightTopCornerRadius;                     //右上角圆角半径长度
    private float rightBottomCornerRadius;                  //右下角圆角半径长度
    private float borderWidth;                              //边框宽度
    /**
     * 0 draws a circle, 1 a rounded rectangle, and any other value an oval inside rect.
     */
    private int type;                                       //样式
    /**
     * Set only in onMeasure for type 0; it is the shorter side of the measure specs.
     */
    private int diameter;
    /**
     * Half the diameter minus half the border, so a stroke centered on the edge stays inside the
     * view. For example, a diameter of 100 with a border of 4 gives a radius of 48, and the stroke
     * spans 46 to 50.
     */
    private float circleRadius;


    public ILRoundImageView(Context context) {
        this(context, null, 0);
    }

    public ILRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ILRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ILRoundImageView, defStyleAttr, 0);
        // Without the attribute the view is a rounded rectangle.
        type = attributes.getInt(R.styleable.ILRoundImageView_type, 1);
        borderColor = attributes.getColor(R.styleable.ILRoundImageView_border_color, Color.WHITE);
        borderWidth = attributes.getDimension(R.styleable.ILRoundImageView_border_width, 0f);
        // The shared radius defaults to 10dp. Per-corner radii default to 0, which updatePath
        // reads as "not set".
        cornerRadius = attributes.getDimension(R.styleable.ILRoundImageView_corner_radius, dpToPx(10));
        leftTopCornerRadius = attributes.getDimension(R.styleable.ILRoundImageView_leftTop_corner_radius, 0f);
        leftBottomCornerRadius = attributes.getDimension(R.styleable.ILRoundImageView_leftBottom_corner_radius, 0f);
        rightTopCornerRadius = attributes.getDimension(R.styleable.ILRoundImageView_rightTop_corner_radius, 0f);
        rightBottomCornerRadius = attributes.getDimension(R.styleable.ILRoundImageView_rightBottom_corner_radius, 0f);
        // Must come after every attribute has been read, because the array is returned to the
        // system.
        attributes.recycle();
        initPaints();
    }

    //DP 转 PX.
    private int dpToPx(int dpValue) {
        // The cast truncates: 10dp at density 2.75 is 27.5px, which becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    //drawable 转 bitmap.
    private Bitmap drawableToBitmap(Drawable drawable) {
        //BitmapDrawable 直接取出 bitmap，其它类型按固有尺寸绘制到新 bitmap；没有固有尺寸（如颜色，返回 -1）时按控件尺寸。
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Math.max(..., 1) keeps the size positive before layout, when getWidth() is still 0,
        // because createBitmap rejects a zero size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    //画笔初始化。
    private void initPaints() {
        path = new Path();
        shaderMatrix = new Matrix();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);       //描边
    }

    //更新图片绘制的 Path.
    private void updatePath() {
        path.reset();
        // A single nonzero corner switches to per-corner mode, leaving every other corner square.
        // For example, leftTop 8 with the rest 0 rounds only the top-left corner.
        if (leftTopCornerRadius == 0 && leftBottomCornerRadius == 0 && rightTopCornerRadius == 0 && rightBottomCornerRadius == 0) {
            path.addRoundRect(rect, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
        } else {
            // The array holds x and y radius pairs clockwise from top-left: top-left, top-right,
            // bottom-right, bottom-left.
            path.addRoundRect(rect, new float[]{
                    leftTopCornerRadius, leftTopCornerRadius,
                    rightTopCornerRadius, rightTopCornerRadius,
                    rightBottomCornerRadius, rightBottomCornerRadius,
                    leftBottomCornerRadius, leftBottomCornerRadius}, Path.Direction.CW);
        }
    }

    //更新着色器
    private void updateShader() {
        //获取控件的 Drawable.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        //计算不同类型的缩放比。
        //圆图需要的尺度。要让图片显示完整。
        Bitmap bitmap = drawableToBitmap(drawable);
        //着色器
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (type == 0) {
            // Scaling by the shorter side makes the bitmap cover the circle. For a 200x100 bitmap
            // and a diameter of 80, the scale is 0.8, giving 160x80. Then dx is (160-80)/2 = 40
            // and dy is 0, so the middle of the image is shown.
            int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = 1.0f * diameter / bitmapSize;
            //处理矩形偏移量。
            float dx = (bitmap.getWidth() * scale - diameter) / 2f;
            float dy = (bitmap.getHeight() * scale - diameter) / 2f;
            // Combined with the preScale below, the bitmap is scaled first and then shifted by
            // -dx, -dy in view pixels.
            shaderMatrix.setTranslate(-dx, -dy);
        } else if ((type == 1 || type == 2) && (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())) {
            //图片尺寸与控件不一致时，按较大的比例缩放以铺满控件。
            scale = Math.max(1.0f * getWidth() / bitmap.getWidth(), 1.0f * getHeight() / bitmap.getHeight());
            // shader 的变换矩阵，我们这里主要用于放大或者缩小。
            //根据缩放比例，设置偏移量。
            float dx = (bitmap.getWidth() * scale - getWidth()) / 2f;
            // For a 100x50 bitmap in a 200x200 view, the scale is max(2, 4) = 4, giving 400x200.
            // Then dx is (400-200)/2 = 100 and dy is 0, so the sides are cropped evenly.
            float dy = (bitmap.getHeight() * scale - getHeight()) / 2f;
            //根据缩放比例，设置偏移量。
            shaderMatrix.setTranslate(-dx, -dy);
        }
        // When no branch ran (type 1 or 2 with a bitmap already matching the view), scale stays 1
        // and no translation is set here.
        shaderMatrix.preScale(scale, scale);
        bitmapShader.setLocalMatrix(shaderMatrix);
        //设置填充画笔。
        fillPaint.setShader(bitmapShader);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // With no drawable, neither the fill nor the border is drawn.
        if (getDrawable() == null) {
            return;
        }
        //更新着色器
        updateShader();
        if (type == 1) {
            // The path is rebuilt from rect on each draw, so radius or size changes take effect
            // immediately.
            updatePath();
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, borderPaint);
        } else if (type == 0) {
            // The center circleRadius + borderWidth/2 equals diameter/2; for example, 48 + 2 = 50.
            canvas.drawCircle(circleRadius + borderWidth / 2, circleRadius + borderWidth / 2, circleRadius, fillPaint);
            canvas.drawCircle(circleRadius + borderWidth / 2, circleRadius + borderWidth / 2, circleRadius, borderPaint);
        } else {
            canvas.drawOval(rect, fillPaint);
            canvas.drawOval(rect, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Type 0 forces a square of the smaller spec size. A 300x200 spec yields 200x200, with
        // diameter 200.
        if (type == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int measureSize = Math.min(width, height);
            diameter = measureSize;
            circleRadius = measureSize / 2 - borderWidth / 2;
            setMeasuredDimension(measureSize, measureSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the border keeps the centered stroke inside the view. For w=200, h=100
        // and a border of 4, the rect is (2, 2, 198, 98).
        if (type == 1 || type == 2) {
            float inset = borderWidth / 2;
            rect = new RectF(inset, inset, w - inset, h - inset);
        }
    }
}
