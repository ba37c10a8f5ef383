package unnamed;

import com.obtavo.txdvenues.R;

import java.util.regex.Pattern;

/** The card schemes the card screen tells apart by the number's first digits, with their length, spacing and icon. */
public enum CardType {
    VISA("^4", 16, new int[] { 4, 8, 12 }, R.drawable.card_visa),
    MASTERCARD("^(5[1-5]|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720))", 16, new int[] { 4, 8, 12 }, R.drawable.card_mastercard),
    AMEX("^3[47]", 15, new int[] { 4, 10 }, R.drawable.card_amex),
    MAESTRO("^(5018|5020|5038|6304|6759|676[1-3])", 19, new int[] { 4, 8, 12 }, R.drawable.card_maestro),
    UNKNOWN(null, 19, new int[] { 4, 8, 12 }, R.drawable.card_unknown);

    private final Pattern prefix;
    private final int maxLength;
    private final int[] spacePositions;
    private final int iconRes;

    CardType(String prefix, int maxLength, int[] spacePositions, int iconRes) {
        this.prefix = prefix == null ? null : Pattern.compile(prefix);
        this.maxLength = maxLength;
        this.spacePositions = spacePositions;
        this.iconRes = iconRes;
    }

    /** The scheme of a card number (digits only), UNKNOWN when none matches. */
    public static CardType fromNumber(String number) {
        for (CardType type : values()) {
            if (type.prefix != null && type.prefix.matcher(number).find()) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** The digit counts after which the number shows a gap, e.g. 4, 8, 12 for 1234 5678 9012 3456. */
    public int[] getSpacePositions() {
        return spacePositions;
    }

    public int getIconRes() {
        return iconRes;
    }
}
