package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios.R;

/**
 * A bar that fills a part of the view's width, from the left: the share of an amount in a total,
 * or how near an account's balance is to its limit. The rest of the width stays empty.
 */
public class ViewMeasurer extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always within 0 to 1 after setFraction, and the drawn width is this share of the view's
     * width.
     */
    private float fraction;

    public ViewMeasurer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.theme_blue));
    } /* ViewMeasurer */

    /**
     * The share of the amount in the total, e.g. 25 of 100 fills a quarter of the bar.
     */
    public void setMeasurer(double amount, double total) {
        // A total of zero gives an empty bar instead of dividing by zero.
        setFraction(total == 0 ? 0 : amount / total);
        setContentDescription(Math.round(fraction * 100) + "%");
    } /* setMeasurer */

    /**
     * How far the balance has gone towards the limit of its side: positiveMax for a balance of 0
     * or more, negativeMax for a negative one. The bar is green when the balance is on the good
     * side of the account (positive for an income account, type 1; negative for an expense
     * account, type 0) and red otherwise.
     */
    public void setMeasurer(String isoCode, double balance, double negativeMax, double positiveMax,
                            int type) {
        boolean positive = balance >= 0;
        double limit = positive ? positiveMax : negativeMax;
        // The sign of the balance picks the limit, and abs keeps the share positive whatever sign
        // negativeMax has; e.g. -30 against a negativeMax of -120 fills a quarter.
        setFraction(limit == 0 ? 0 : Math.abs(balance / limit));
        // Good when the side matches the type: 0 or more on type 1, negative on any other type.
        boolean good = positive == (type == 1);
        paint.setColor(ContextCompat.getColor(getContext(),
                good ? R.color.theme_income : R.color.theme_expense));
        setContentDescription(isoCode + " " + Math.round(fraction * 100) + "%");
    } /* setMeasurer */

    private void setFraction(double value) {
        // Clamped, so an amount over its total fills the bar and a negative share leaves it empty;
        // invalidate redraws it at the new width.
        fraction = (float) Math.max(0, Math.min(1, value));
        invalidate();
    } /* setFraction */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    } /* onDraw */

} /* Class */
