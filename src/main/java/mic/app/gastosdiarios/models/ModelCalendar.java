package mic.app.gastosdiarios.models;

/**
 * One day of the agenda: its date (dd/MM/yyyy), day of the month and the day's totals.
 */
public class ModelCalendar {

    /**
     * Kept as text in dd/MM/yyyy and never parsed here; day holds its day of the month as a
     * number.
     */
    private final String date;
    private final int day;
    private final double dayIncome;
    private final double dayExpense;
    /**
     * Stored as given, not worked out here from income and expense.
     */
    private final double dayBalance;

    public ModelCalendar(String date, int day, double dayIncome, double dayExpense,
                         double dayBalance) {
        this.date = date;
        this.day = day;
        this.dayIncome = dayIncome;
        this.dayExpense = dayExpense;
        this.dayBalance = dayBalance;
    } /* ModelCalendar */

    public String getDate() {
        return date;
    } /* getDate */

    public int getDay() {
        return day;
    } /* getDay */

    public double getDayIncome() {
        return dayIncome;
    } /* getDayIncome */

    public double getDayExpense() {
        return dayExpense;
    } /* getDayExpense */

    public double getDayBalance() {
        return dayBalance;
    } /* getDayBalance */

} /* Class */
