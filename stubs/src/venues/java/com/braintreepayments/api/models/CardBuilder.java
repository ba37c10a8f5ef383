/* Stand-in for the older Braintree SDK's card details builder (the gateway can't be reached here). */
package com.braintreepayments.api.models;

public class CardBuilder {
    private String cardNumber = "", expirationMonth = "", expirationYear = "", cvv, postalCode;

    public CardBuilder cardNumber(String number) { cardNumber = number == null ? "" : number.replaceAll("[\\s-]", ""); return this; }

    public CardBuilder expirationMonth(String month) { expirationMonth = month; return this; }

    public CardBuilder expirationYear(String year) { expirationYear = year; return this; }

    public CardBuilder cvv(String cvv) { this.cvv = cvv; return this; }

    public CardBuilder postalCode(String postalCode) { this.postalCode = postalCode; return this; }

    public String getCardNumber() { return cardNumber; }

    public String getExpirationMonth() { return expirationMonth; }

    public String getExpirationYear() { return expirationYear; }

    public String getCvv() { return cvv; }

    public String getPostalCode() { return postalCode; }
}
