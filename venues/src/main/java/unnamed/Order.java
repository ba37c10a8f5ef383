package unnamed;

/** The order the server's basket check made: its id, the priced total and table, and the payment token (the payment step). */
public class Order {
    public String orderId = "";
    public double total;
    public String braintreeToken;
    private String tableNumber;

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }
}
