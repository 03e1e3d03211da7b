/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package mic.app.gastosdiarios.dialogs.datetime.time;

public final class TimeDialogPlaceholder {  }
