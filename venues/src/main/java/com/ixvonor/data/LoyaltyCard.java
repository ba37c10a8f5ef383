/*
 * Holds a loyalty card's name and number. The only constructor takes both, so a card cannot be
 * built empty.
 */
package com.ixvonor.data;

/** The signed-in user's loyalty card as kept in the database: one row, no key. */
public class LoyaltyCard {

    private String cardName;
    /**
     * Kept as a String, so leading zeros and non-digit characters survive as given.
     */
    private String cardNumber;

    private transient DaoSession daoSession;

    public LoyaltyCard(String cardName, String cardNumber) {
        this.cardName = cardName;
        this.cardNumber = cardNumber;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
