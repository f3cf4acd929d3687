/*
 * Draws a container drawable scaled to fit the view and centered, writes labels inside it, and
 * maps touches to horizontal bands of the image for a ViewClickListener. Every onDraw recomputes
 * the geometry through getPoint: the scale factor, scaled offsets, a text size fitted to the image
 * width, and label baselines chosen by partitionCount and locale. hitTest reads the origin, scaled
 * size and top offset that the latest draw left in fields, so touch bands follow the last drawn
 * layout. A press whitens the touched label; a release restores the base drawable and redraws.
 */
package com.zaldalin.waterapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldalin.waterapp.R;

import app.listener.ViewClickListener;
import app.util2.AppUtils;

import java.util.Locale;

public class CustomContainer extends View {
	
	/**
	 * drawableContainer is the base image. actionDrawable is the one actually drawn:
	 * setActionDrawable can swap it, and each ACTION_UP resets it to drawableContainer.
	 */
	private Drawable drawableContainer = null;
	private Drawable actionDrawable = null;
	private Paint textPaint = null;
	
	/**
	 * The scaled offsets are the raw pixel offsets times the current scale factor. getPoint
	 * recomputes them on every draw.
	 */
	private int scaledTopOffset = 0;
	private int topOffset = 0;
	
	private int scaledBottomOffset = 0;
	private int bottomOffset = 0;
	
	private float fullLabelHeight = 0;
	private float fullLabelWidth = 0;
	private float halfLabelHeight = 0;
	private float halfLabelWidth = 0;
	private float quarterLabelHeight = 0;
	private float quarterLabelWidth = 0;
	
	/**
	 * The drawable's intrinsic size in pixels. It is both the desired size in onMeasure and the
	 * base of the scale factor, so it must be nonzero before drawing.
	 */
	private int actualHeightOfImage = 0;
	private int actualWidthOfImage = 0;
	
	private int scaledHeight = 0;
	private int scaledWidth = 0;
	
	private int textSize = 0;
	
	private String textForFullPartition = "Full";
	private String textForHalfPartition = "Half";
	private String textForQuarterPartition = "Quarter";
	
	private int originX = 0;
	private int originY = 0;
	private int paddingForText = 10;
	/**
	 * 3 draws the full, half and quarter labels; 2 draws full and half; 1 draws only full, with
	 * its own font sizing.
	 */
	private int partitionCount = 3;
	
	private boolean isEnabledTopOffset = true;
	
	private int textColor = 0;
	
	private Point origin = null;
	
	private Point textPositionFull = null;
	private Point textPositionHalf = null;
	private Point textPositionQuarter = null;
	
	private View touchView = null;
	/**
	 * touchedPartition is the band from the latest hitTest, where 0 means outside the image.
	 * touchState is 1 after ACTION_DOWN and 2 after ACTION_UP; only state 1 whitens a label.
	 */
	private int touchedPartition = 0;
	private int touchState = 0;
	private ViewClickListener touchListener = null;

	/**
	 * Both drawables come from the same attribute, containerDrawable.
	 */
	public CustomContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		touchView = this;
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomContainer);
		
		actionDrawable = attributes.getDrawable(R.styleable.CustomContainer_containerDrawable);
		drawableContainer = attributes.getDrawable(R.styleable.CustomContainer_containerDrawable);
		
		// A label the layout leaves out keeps its built-in default.
		if (attributes.hasValue(R.styleable.CustomContainer_fullLabel))
			textForFullPartition = attributes.getString(R.styleable.CustomContainer_fullLabel);
		if (attributes.hasValue(R.styleable.CustomContainer_halfLabel))
			textForHalfPartition = attributes.getString(R.styleable.CustomContainer_halfLabel);
		if (attributes.hasValue(R.styleable.CustomContainer_quarterLabel))
			textForQuarterPartition = attributes.getString(R.styleable.CustomContainer_quarterLabel);
		// Defaults to three partitions when the layout sets none.
		partitionCount = attributes.getInt(R.styleable.CustomContainer_partitionCount, 3);
		
		if(AppUtils.isDefaultLocaleArabic()){
			// With an Arabic default locale, the RTL size attribute is read, defaulting to 34
			// instead of 40. getDimension returns pixels, truncated to int here.
			textSize = (int) attributes.getDimension(R.styleable.CustomContainer_labelSizeRtl, 34f);
		}
		else{
			textSize = (int) attributes.getDimension(R.styleable.CustomContainer_labelSize, 40f);
		}
		
		paddingForText = (int)attributes.getDimension(R.styleable.CustomContainer_labelPadding, 10f);
		
        isEnabledTopOffset = attributes.getBoolean(R.styleable.CustomContainer_enableTopOffset, true);
		topOffset = (int)attributes.getDimension(R.styleable.CustomContainer_topOffset, 0f);
		bottomOffset = (int)attributes.getDimension(R.styleable.CustomContainer_bottomOffset, 20f);
		
		textColor = attributes.getColor(R.styleable.CustomContainer_labelColor, Color.BLACK);
		
		// recycle() must follow the last attribute read, because the TypedArray can't be used
		// afterwards.
		attributes.recycle();
		
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		
		// Sizing uses the drawable's intrinsic size, so containerDrawable must name a drawable.
		actualHeightOfImage = actionDrawable.getIntrinsicHeight();
		actualWidthOfImage = actionDrawable.getIntrinsicWidth();
	}
	
	/**
	 * Leaves the drawables null; onDraw needs setDrawableContainer first. The labels take the
	 * defaults that the layout constructor falls back to.
	 */
	public CustomContainer(Context context) {
		super(context);
		touchView = this;
		textSize = 40;
		textColor = Color.BLACK;
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}
	
	/**
	 * Shrinks the size until the text fits within scaledWidth minus paddingForText, so scaledWidth
	 * must already be set. The first pass re-measures the starting size, and the decrement follows
	 * each measure, so the result is one below the first fitting size. With a start of 40 and 38
	 * fitting: measure 40, then 39, then 38 fits, returning 37. Text that fits at once returns the
	 * start unchanged.
	 */
	private int fitTextSize(int textSize, String text) {

		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		while (bounds.width() > (scaledWidth - paddingForText)) {
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, text.length(), bounds);
			textSize--;
		}

		return textSize;
	}

	private int measureTextWidth(String stringToBeMeasured) {

		Rect boundsMeasure = new Rect();

		textPaint.getTextBounds(stringToBeMeasured, 0, stringToBeMeasured.length(), boundsMeasure);

		return boundsMeasure.width();
	}
	
	private int measureTextHeight(String stringToBeMeasured) {

		Rect boundsMeasure = new Rect();

		textPaint.getTextBounds(stringToBeMeasured, 0, stringToBeMeasured.length(), boundsMeasure);

		return boundsMeasure.height();
	}
	
	/**
	 * EXACTLY returns the spec size; the other modes return the smaller of spec and desired size.
	 * For example, AT_MOST 1080 with a 300 px image gives 300, and EXACTLY 500 gives 500.
	 */
	private int resolveMeasureSize(int measureSpec, int desiredSize) {
		int result = 0; // the size upon return
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		    case MeasureSpec.UNSPECIFIED:
			result = Math.min(specSize, desiredSize);
			break;
		    case MeasureSpec.AT_MOST:
			// Child can be as large as it wants up to the specified size.
			result = Math.min(specSize, desiredSize);
			break;
		    case MeasureSpec.EXACTLY:
			//  Parent has imposed an exact size on us
			result = specSize;
			break;
		}

		return result;
	}
	
	/**
	 * Returns a text size, not a width. It finds the widest label at textSize (the first wins on a
	 * tie, because of the strict comparison) and fits that label with fitTextSize. The local Paint
	 * shadows the field, so measuring here leaves the drawing paint's size alone.
	 */
	private int measureMaxTextWidth(String... textarray) {

		String maxText = "";
		int maxWidth = 0;
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		Rect boundsMeasure = new Rect();

		for (int index = 0; index < textarray.length; index++) {

			textPaint.getTextBounds(textarray[index], 0, textarray[index].length(), boundsMeasure);
			if (boundsMeasure.width() > maxWidth) {
				maxWidth = boundsMeasure.width();
				maxText = textarray[index];
			}

		}
		return fitTextSize(textSize, maxText);
	}
	
	/**
	 * Example: a 600x800 view with a 300x500 image has scale min(2.0, 1.6) = 1.6. The image
	 * becomes 480x800, the origin is (60, 0), and a bottom offset of 20 becomes 32. Each label is
	 * centered horizontally at x + (scaledWidth - labelWidth) / 2; its y values are drawText
	 * baselines.
	 */
	private void getPoint() {

		float scaleFactor = scaleFactor(getWidth(), getHeight());
		
		scaledTopOffset = (int)(topOffset*scaleFactor);
		scaledBottomOffset = (int)(bottomOffset*scaleFactor);
		
		scaledWidth = (int) (actualWidthOfImage * scaleFactor);
		scaledHeight = (int) (actualHeightOfImage * scaleFactor);
		
		float xPosition = (getWidth() - scaledWidth) / (float) 2;
		float yPosition = (getHeight() - scaledHeight) / (float) 2;
		
		// Sizes the shared textPaint before the label measurements, which read its current size.
		// This also resets any +3 that onDraw added for a single partition.
		textPaint.setTextSize(measureMaxTextWidth(textForFullPartition, textForHalfPartition, textForQuarterPartition));
		
		fullLabelHeight = measureTextHeight(textForFullPartition);
		fullLabelWidth = measureTextWidth(textForFullPartition);
		
		halfLabelHeight = measureTextHeight(textForHalfPartition);
		halfLabelWidth = measureTextWidth(textForHalfPartition);
		
		quarterLabelHeight = measureTextHeight(textForQuarterPartition);
		quarterLabelWidth = measureTextWidth(textForQuarterPartition);
		
		origin = new Point((int)xPosition, (int)yPosition);
		// Non-Arabic example with three partitions, scaledHeight 800, no top offset, bottom offset
		// 32 and label height 30. Full sits at 32 + 90 = 122, half at (800 + 60) / 2 + 32 = 462,
		// and quarter at 600 + 30 + 32 = 662. The Arabic layout uses smaller label-height
		// multiples.
		if(partitionCount == 3){
			if(AppUtils.isDefaultLocaleArabic()) {
				textPositionFull = new Point((int)(xPosition + (scaledWidth - fullLabelWidth)/2),(int)(yPosition+scaledTopOffset+scaledBottomOffset+fullLabelHeight*2));
				textPositionHalf = new Point((int)(xPosition + (scaledWidth - halfLabelWidth)/2), (int)(yPosition + scaledTopOffset +((scaledHeight-scaledTopOffset)+halfLabelHeight)/2+scaledBottomOffset));
				textPositionQuarter = new Point((int)(xPosition + (scaledWidth - quarterLabelWidth)/2), (int)(yPosition+scaledTopOffset+((scaledHeight-scaledTopOffset)/4f)*3+quarterLabelHeight+scaledBottomOffset));
			} else {
				textPositionFull = new Point((int) (xPosition + (scaledWidth - fullLabelWidth)/2),(int)(yPosition+scaledTopOffset+scaledBottomOffset+fullLabelHeight*3));
				textPositionHalf = new Point((int)(xPosition + (scaledWidth - halfLabelWidth)/2), (int)(yPosition + scaledTopOffset + ((scaledHeight-scaledTopOffset) + halfLabelHeight*2)/2 +scaledBottomOffset));
				textPositionQuarter = new Point((int)(xPosition + (scaledWidth - quarterLabelWidth)/2), (int)(yPosition+scaledTopOffset+((scaledHeight-scaledTopOffset)/4f)*3+quarterLabelHeight+scaledBottomOffset));
			}
		} else if (partitionCount == 2) {
			if (AppUtils.isDefaultLocaleArabic()) {
				textPositionFull = new Point((int)(xPosition + (scaledWidth - fullLabelWidth)/2), (int)(yPosition+scaledTopOffset + scaledBottomOffset+fullLabelHeight));
				textPositionHalf = new Point((int)(xPosition + (scaledWidth - halfLabelWidth)/2), (int)(yPosition + scaledTopOffset + ((scaledHeight-scaledTopOffset) + halfLabelHeight*2)/2 + scaledBottomOffset));
				textPositionQuarter = new Point((int)(xPosition + (scaledWidth - quarterLabelWidth)/2), (int)(yPosition + scaledTopOffset +((scaledHeight-scaledTopOffset)/4f)*3 + quarterLabelHeight/2 + scaledBottomOffset));
			} else {
				textPositionFull = new Point((int)(xPosition + (scaledWidth - fullLabelWidth)/2), (int)(yPosition+scaledTopOffset + scaledBottomOffset+fullLabelHeight*2));
				textPositionHalf = new Point((int)(xPosition + (scaledWidth - halfLabelWidth)/2), (int)(yPosition + scaledTopOffset + ((scaledHeight-scaledTopOffset) + halfLabelHeight*2)/2 + scaledBottomOffset));
				textPositionQuarter = new Point((int)(xPosition + (scaledWidth - quarterLabelWidth)/2), (int)(yPosition + scaledTopOffset +((scaledHeight-scaledTopOffset)/4f)*3 + quarterLabelHeight/2 + scaledBottomOffset));
			}
		} else {
			if (AppUtils.isDefaultLocaleArabic()) {
				textPositionFull = new Point((int)(xPosition + (scaledWidth - fullLabelWidth)/2), (int)(yPosition+scaledTopOffset+scaledBottomOffset+fullLabelHeight*2));
			} else {
				textPositionFull = new Point((int)(xPosition + (scaledWidth - fullLabelWidth)/2), (int)(yPosition+scaledTopOffset+scaledBottomOffset+fullLabelHeight*3));
				// For the ko_KR default locale, the full label moves up to two label heights below
				// the offsets instead of three.
				if (Locale.getDefault().toString().equalsIgnoreCase("ko_KR")){
					textPaint.setTextSize(measureMaxTextWidth(textForFullPartition, textForHalfPartition, textForQuarterPartition));
					textPositionFull = new Point((int)(xPosition + (scaledWidth - fullLabelWidth)/2), (int)(yPosition+scaledTopOffset+scaledBottomOffset+fullLabelHeight*2));
				}
			}
		}
	}
	
	/**
	 * Takes the smaller ratio so the whole image fits in both directions.
	 */
	private float computeScale(int originalWidth, int originalHeight) {
		return Math.min((float) originalWidth / actualWidthOfImage, (float) originalHeight / actualHeightOfImage);
	}
	
	private float scaleFactor(int originalWidth, int originalHeight) {
		return computeScale(originalWidth, originalHeight);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Must run first, because origin, the scaled size and the label positions used below come
		// from it.
		getPoint();
		originX = origin.x;
		originY = origin.y;
		
		actionDrawable.setBounds(originX, originY, originX + scaledWidth, originY + scaledHeight);
		actionDrawable.draw(canvas);
		
		// This runs after the positions are computed, so disabling the top offset changes only
		// hitTest's bands until the next getPoint.
		if(!isEnabledTopOffset){
			scaledTopOffset = 0;
		}
		
		// Reset on every draw, because the previous draw may have left the paint white.
		textPaint.setColor(textColor);
		
		if(partitionCount!=1) {
			
			if(touchedPartition == 1 && touchState==1) {
				textPaint.setColor(Color.WHITE);
			}
			
			canvas.drawText(textForFullPartition, textPositionFull.x, textPositionFull.y, textPaint);
			textPaint.setColor(textColor);
			
			if(touchedPartition == 2 && touchState==1) {
				textPaint.setColor(Color.WHITE);
			}
	        	
			canvas.drawText(textForHalfPartition, textPositionHalf.x, textPositionHalf.y, textPaint);
			textPaint.setColor(textColor);
			
			if(touchedPartition == 3 && touchState==1) {
				textPaint.setColor(Color.WHITE);
			}
			
			// Only three partitions draw the quarter label; with two, the highlight color above is
			// set but nothing is drawn with it.
			if(partitionCount == 3){	
				canvas.drawText(textForQuarterPartition, textPositionQuarter.x, textPositionQuarter.y, textPaint);
			}
		} else {
			// The single label uses the fitted size, plus 3 for the en_GB and en_US default
			// locales. The textSize field itself is left unchanged.
			if (Locale.getDefault().toString().equalsIgnoreCase("en_GB") || Locale.getDefault().toString().equalsIgnoreCase("en_US")) {
				textPaint.setTextSize(measureMaxTextWidth(textForFullPartition, textForHalfPartition, textForQuarterPartition) + 3);
			} else {
				textPaint.setTextSize(measureMaxTextWidth(textForFullPartition, textForHalfPartition, textForQuarterPartition));
			}
			
			canvas.drawText(textForFullPartition, textPositionFull.x, textPositionFull.y, textPaint);
			textPaint.setColor(textColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// setMeasuredDimension replaces the result of super.onMeasure with sizes based on the
		// image.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = resolveMeasureSize(widthMeasureSpec, actualWidthOfImage);
		int height = resolveMeasureSize(heightMeasureSpec, actualHeightOfImage);
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean isEventHandled = true;
		
		// Without a listener set through setOnTouchListener below, the view returns false. It then
		// gets no further events of that gesture. With a listener, every event is consumed,
		// including moves, which are ignored.
		if (touchListener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchedPartition = hitTest(event);
				// ACTION_DOWN does not invalidate, so the white highlight appears on the next
				// redraw.
				touchState = 1;
				
				if (touchedPartition != 0) {
					/* 0 means outside the image */
					touchListener.onItemClick(touchView, touchedPartition);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Release undoes any setActionDrawable swap and tests the release point again, so
				// the long-click band can differ from the press band. invalidate then redraws
				// labels in their normal color.
				actionDrawable = drawableContainer;
				touchState = 2;
				touchedPartition = hitTest(event);
				if (touchedPartition!=0) {
					/* 0 means outside the image */
					touchListener.onItemLongClick(touchView, touchedPartition);
				}
				invalidate();
			} 
		}
		else {			
			// No touch listener
			isEventHandled = false;
		}
        
        return isEventHandled;
	}
	
	/**
	 * Takes effect on the next draw and touch; it triggers no redraw itself.
	 */
	public void setPartitionOfContainer(int partitionCount){
		this.partitionCount = partitionCount;
	}
	
	/**
	 * Takes a ViewClickListener, so it overloads rather than replaces View.setOnTouchListener.
	 * Only a listener set here enables the touch handling above.
	 */
	public void setOnTouchListener(ViewClickListener viewClickListener) {
		this.touchListener = viewClickListener;
	}
	
	/**
	 * The offset is in unscaled pixels, and getPoint scales it on the next draw; no redraw is
	 * requested here.
	 */
	public void setSelectionState(int containerHeight, boolean enableTopOffset) {
		this.topOffset = containerHeight;
		this.isEnabledTopOffset = enableTopOffset;
	}
	
	/**
	 * The new drawable shows until the next ACTION_UP. Sizing still uses the intrinsic size of the
	 * last drawableContainer.
	 */
	public void setActionDrawable(Drawable drawable) {
		this.actionDrawable = drawable;
	}
	
	/**
	 * Required before drawing when the one-argument constructor was used. It sets the base and
	 * drawn images and takes their intrinsic size, without requesting a new layout.
	 */
	public void setDrawableContainer(Drawable drawableContainer) {
		this.drawableContainer = drawableContainer;
		this.actionDrawable  = drawableContainer;
		
		actualHeightOfImage = drawableContainer.getIntrinsicHeight();
		actualWidthOfImage = drawableContainer.getIntrinsicWidth();
	}
	
	private int hitTest(MotionEvent event) {
		
		int touched = 0;
				
		int partition = 3;
		
		if(partitionCount == 3)
			partition = 3;
		else
			partition = 4;
		
		float touchY = event.getY();
		float touchX = event.getX();
		
		// Both operands are ints, so the division drops the remainder before conversion to float:
		// 801 / 4 gives 200.
		float partitionHeight = (scaledHeight-scaledTopOffset)/4;
		
		float topAxis = 0;
		float leftAxis = 0;
		
		if(null != origin) {
			topAxis = origin.y + scaledTopOffset;
			leftAxis = origin.x;
		}
		
		float rightAxis = leftAxis + scaledWidth;

		// Checks run in order, so band 1 wins where ranges overlap. With scaledHeight 800, no top
		// offset and origin y 0, each band is 200 high. With three partitions, y in (0, 400) gives
		// 1, [400, 600) gives 2 and [600, 800) gives 3. Any other count extends band 2 to 800. The
		// left and right edges count as inside.
		if ((touchX>=leftAxis && touchX<=rightAxis)) {
			if ( ( touchY > topAxis ) && (touchY < (topAxis+partitionHeight*2))) {
				touched = 1;
			} else if ((touchY > (partitionHeight/2+topAxis+1)) && (touchY < (topAxis+partitionHeight*partition))) {
				touched = 2;
			} else if (partitionCount == 3){
				if((touchY > (topAxis+(partitionHeight*3/4)+1)) && (touchY < (topAxis+scaledHeight))) {
					touched = 3;
				}
			}
		}
		
		return touched;
	}
}
