/* Stand-in for the Braintree SDK (v4 client API) as the order app calls it: the gateway can't be reached here, so this
   makes a nonce from the payment details given, answers through the listeners and callbacks the app registers, and never
   charges (README: the order apps Braintree stand-in). */
package com.braintreepayments.api;

import android.os.Parcel;
import android.os.Parcelable;

/** The card typed: number, expiry month and year, CVV. */
public class Card implements Parcelable {
    private String number, expirationMonth, expirationYear, cvv;

    public Card() {}

    public void setNumber(String number) { this.number = number; }
    public void setExpirationMonth(String month) { expirationMonth = month; }
    public void setExpirationYear(String year) { expirationYear = year; }
    public void setCvv(String cvv) { this.cvv = cvv; }
    public String getNumber() { return number; }
    public String getExpirationMonth() { return expirationMonth; }
    public String getExpirationYear() { return expirationYear; }
    public String getCvv() { return cvv; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeString(cvv);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override public Card createFromParcel(Parcel in) {
            Card card = new Card();
            card.number = in.readString();
            card.expirationMonth = in.readString();
            card.expirationYear = in.readString();
            card.cvv = in.readString();
            return card;
        }

        @Override public Card[] newArray(int size) { return new Card[size]; }
    };
}
