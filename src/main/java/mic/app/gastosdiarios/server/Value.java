package mic.app.gastosdiarios.server;

/**
 * An id of the JSON backup with the name it stands for and, for names that belong to an
 * account (categories), the account's name.
 */
class Value {

    private final int id;
    private final String name;
    private final String nameAccount;

    Value(int id, String name) {
        // A name without an account gets "" as its account name, never null.
        this(id, name, "");
    } /* Value */

    Value(int id, String name, String nameAccount) {
        this.id = id;
        this.name = name;
        this.nameAccount = nameAccount;
    } /* Value */

    int getId() {
        return id;
    } /* getId */

    String getName() {
        return name;
    } /* getName */

    String getNameAccount() {
        return nameAccount;
    } /* getNameAccount */

} /* Class */
