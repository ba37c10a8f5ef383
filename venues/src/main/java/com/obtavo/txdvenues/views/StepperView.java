/*
 * A compact counter with a minus button, a plus button and a text showing an integer amount. Each
 * tap changes the amount by one within minAmount and maxAmount, and a long press on minus drops it
 * straight to minAmount. Every change made by a button updates the text and then calls the
 * listener, if one is set. setAmount and the bound setters change state without notifying or
 * clamping. The constructors that take attributes inflate the layout first and then read the
 * colour attributes.
 */
package com.obtavo.txdvenues.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtavo.txdvenues.R;

import java.util.EventListener;

public class StepperView extends FrameLayout {

        /**
         * The shown value, starting at 0.
         */
        private int amount = 0;
        /**
         * The bounds default to 0 and Integer.MAX_VALUE; since plus only steps while amount is
         * below maxAmount, the counter can't overflow.
         */
        private int minAmount = 0, maxAmount = Integer.MAX_VALUE, textColor = Color.BLACK, tintColor = Color.BLACK, backgroundColor = Color.WHITE;
        private TextView amountView;
        private ImageButton minusButton, plusButton;

        private StepperView.AmountChangedListener amountChangedListener = null;
        /**
         * The XML namespace under which setProperties looks up the custom textColour attribute.
         */
        private final String schemaUri = "http://schemas.android.com/apk/lib/txdvenues";

        /**
         * Called after the amount field and the text have been updated, with the new amount.
         */
        public interface AmountChangedListener extends EventListener {
            void onAmountChanged(int amount);
        }

        public StepperView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);

                // initViews has to come first because setProperties uses amountView and both
                // buttons.
                this.initViews();
                setProperties(attrs);
        }

        public StepperView(Context context, AttributeSet attrs) {
                super(context, attrs);

                this.initViews();
                setProperties(attrs);
        }

        /**
         * No attributes are given, so setProperties is skipped; it reads attrs directly.
         */
        public StepperView(Context context) {
                super(context);

                this.initViews();
        }

        /**
         * Only one listener is held; a later call replaces it, and null stops notifications.
         */
        public void setAmountChangedListener(StepperView.AmountChangedListener amountChangedListener) {
            this.amountChangedListener = amountChangedListener;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;

            try {
                this.amountView.setTextColor(this.textColor);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Recolours the background drawables of both buttons. mutate() gives each button its own
         * drawable state, so the new colour doesn't reach other views that share the same
         * resource. Backgrounds that are neither ShapeDrawable nor GradientDrawable are left as
         * they are.
         */
        public void setTintColor(int tintColor) {
                this.tintColor = tintColor;

                try {
                        Drawable myButton = this.minusButton.getBackground();

                        if (myButton instanceof ShapeDrawable) {
                                ((ShapeDrawable)myButton.mutate()).getPaint().setColor(this.tintColor);
                        }
                        else if (myButton instanceof GradientDrawable) {
                                ((GradientDrawable)myButton.mutate()).setColor(this.tintColor);
                        }

                        myButton = this.plusButton.getBackground();

                        if (myButton instanceof ShapeDrawable) {
                                ((ShapeDrawable)myButton.mutate()).getPaint().setColor(this.tintColor);
                        }
                        else if (myButton instanceof GradientDrawable) {
                                ((GradientDrawable)myButton.mutate()).setColor(this.tintColor);
                        }
                }
                catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * The current amount isn't clamped; the bound only affects later taps. For example, with
         * amount 0 and minAmount set to 2, minus does nothing and plus goes to 1.
         */
        public void setMinAmount(int minAmount) {
                this.minAmount = minAmount;
        }

        /**
         * As with the minimum, the amount isn't clamped: with amount 5 and maxAmount set to 3,
         * plus does nothing and minus goes to 4.
         */
        public void setMaxAmount(int maxAmount) {
                this.maxAmount = maxAmount;
        }

        /**
         * No bounds check and no listener call, so setting the amount in code doesn't echo back
         * through the listener.
         */
        public void setAmount(int amount) {
                this.amount = amount;
                this.amountView.setText(String.valueOf(this.amount));
        }

        private void initViews() {
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.view_stepperview, this, true);

                this.minusButton = (ImageButton) this.findViewById(R.id.btnStepperMinus);
                this.plusButton = (ImageButton) this.findViewById(R.id.btnStepperPlus);
                this.amountView = (TextView) this.findViewById(R.id.txtStepperAmount);

                // A long press on minus resets the amount to the minimum
                this.minusButton.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        boolean consumed = false;
                        // For example, with minAmount 0 and amount 7, a long press sets 0 and
                        // notifies once with 0. At or below the minimum it returns false and
                        // leaves the press unconsumed.
                        if (amount > minAmount) {
                            amount = minAmount;
                            amountView.setText(String.valueOf(amount));

                            if (amountChangedListener != null) {
                                amountChangedListener.onAmountChanged(amount);
                            }

                            consumed = true;
                        }

                        return consumed;
                    }
                });

                this.minusButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                // The strict comparison stops at minAmount: with minAmount 1 and
                                // amount 1 a tap changes nothing and sends no notification.
                                if (StepperView.this.amount > StepperView.this.minAmount) {
                                        StepperView.this.amount--;
                                        StepperView.this.amountView.setText(String.valueOf(StepperView.this.amount));

                                        if (StepperView.this.amountChangedListener != null) {
                                            StepperView.this.amountChangedListener.onAmountChanged(StepperView.this.amount);
                                        }
                                }
                        }
                });

                this.plusButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                // It stops in the same way at maxAmount, so the amount only rises
                                // while it is below the maximum.
                                if (StepperView.this.amount < StepperView.this.maxAmount) {
                                        StepperView.this.amount++;
                                        StepperView.this.amountView.setText(String.valueOf(StepperView.this.amount));

                                        if (StepperView.this.amountChangedListener != null) {
                                            StepperView.this.amountChangedListener.onAmountChanged(StepperView.this.amount);
                                        }
                                }
                        }
                });
        }

        private void setProperties(AttributeSet attrs) {
            // A resource id is resolved through getColor; a literal colour value is used as is.
            // Without the attribute the layout's text colour is kept.
            int textColour = attrs.getAttributeResourceValue(this.schemaUri, "textColour", 0);
            // A value of 0 means the attribute is not a resource reference.
            if (textColour != 0) {
                this.amountView.setTextColor(this.getContext().getResources().getColor(textColour));
            } else if (attrs.getAttributeValue(this.schemaUri, "textColour") != null) {
                this.amountView.setTextColor(attrs.getAttributeIntValue(this.schemaUri, "textColour", this.textColor));
            }
            
            // Both button images are always tinted white with SRC_ATOP. This is separate from
            // setTintColor, which recolours the backgrounds, not the images.
            this.minusButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            this.plusButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
}
