/*
 * Edits an amount with a four-function calculator and returns the final text through
 * OnUpdateResultListener. Number and operator keys append to one expression string, value, while
 * action records the pending operator. A second operator key, the "=" key or Yes calls
 * setCalculation: it splits value at that operator, applies it and replaces value with the rounded
 * result. Chains therefore evaluate left to right one step at a time: "12+3", then x, gives "15x",
 * then 2 and "=" give 30. Yes reports the shown text and No reports an empty string; both dismiss.
 * newInstance must be used so context, starting value and listener are set before the view is
 * built.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class DialogCalculator extends DialogFragment {

    private static final String TAG = "DIALOG_CALCULATOR";
    /**
     * Marks "no operator pending"; it differs from the four operator codes and maps to an empty
     * symbol in getOperator.
     */
    private static final int NO_ACTION = -2;
    private static final int ADDITION = 1;
    private static final int SUBTRACTION = 2;
    private static final int MULTIPLICATION = 3;
    private static final int DIVISION = 4;

    public interface OnUpdateResultListener {
        void onUpdateResult(String result);
    }

    private Context context;
    private Functions functions;
    private OnUpdateResultListener updateListener;

    /**
     * Last operands split out of value; the sign key also writes its negated number into amount1.
     */
    private double amount1;
    private double amount2;
    /**
     * Last computed result, kept so getAmount1 can fall back to it when value holds no operator.
     */
    private double result;

    /**
     * Full expression text shown in textResult, such as "12+3"; every calculation is parsed from
     * this string.
     */
    private String value;
    /**
     * Operator code pending in value, or NO_ACTION; getAmount1 and getAmount2 search value for its
     * symbol.
     */
    private int action;

    private TextView textOperator;
    private TextView textResult;

    public DialogCalculator() {
        action = NO_ACTION;
        amount1 = 0D;
        amount2 = 0D;
        result = 0D;
    }

    /**
     * Ignored while value is empty, so an operator can't start an expression. If an operator is
     * already pending, it is computed first. With "12+3" and a press of -, value becomes the
     * rounded 15 followed by "-", and action becomes SUBTRACTION.
     */
    private void addAction(int action) {
        if (!value.isEmpty()) {
            Log.i(TAG, "addAction() > this action: " + getOperator(action));

            if (this.action == ADDITION
                    || this.action == SUBTRACTION
                    || this.action == MULTIPLICATION
                    || this.action == DIVISION) {
                Log.i(TAG, "addAction() > last action: " + getOperator(this.action));
                setCalculation();
            }

            this.action = action;
            value += getOperator(this.action);
            textResult.setText(value);
            textOperator.setText(getOperator(this.action));
        }
    }

    private void addNumber(String letter) {
        // a point can't start the value
        if (value.isEmpty() && ".".equals(letter)) {
            textResult.setText("");
        } else {
            value += letter;
            textResult.setText(value);
        }
    }

    /**
     * The number before the operator, for example "12+3" gives 12. A missing operator falls back
     * to the last result. The search starts past the first character, so the leading minus of a
     * negative first amount is not taken for the operator "-".
     */
    private double getAmount1() {
        if (!value.isEmpty()) {
            int index = value.indexOf(getOperator(action), 1);
            if(index > 0) {
                String stringAmount = value.substring(0, index);
                return functions.strToDouble(stringAmount);
            } else {
                Log.i(TAG, "getAmount1() > value: " + value + ", index: " + index);
                return result;
            }
        }
        return 0D;
    }

    /**
     * The text after the pending operator symbol, searched from index 1. "12+3" finds "+" at 2 and
     * parses "3"; "-5-3" finds the second minus at 2 and parses "3". With no operator found the
     * result is 0.
     */
    private double getAmount2() {
        if (!value.isEmpty()) {
            int index = value.indexOf(getOperator(action), 1);
            int length = value.length();
            if(index > 0 && length > 0) {
                String stringAmount = value.substring(index + 1, length);
                return functions.strToDouble(stringAmount);
            } else {
                Log.i(TAG, "getAmount2() > value: " + value + ", index: " + index);
                return 0D;
            }
        }
        return 0D;
    }

    /**
     * Symbols are the same ones appended to value and matched by isEndOperator, so they must stay
     * in step.
     */
    private String getOperator(int action) {
        switch(action) {
            case ADDITION: return "+";
            case SUBTRACTION: return "-";
            case MULTIPLICATION: return "x";
            case DIVISION: return "÷";
            default: return "";
        }
    }

    private void initialize(Context context, String value, OnUpdateResultListener updateListener) {
        this.updateListener = updateListener;
        this.value = value;
        this.context = context;
        functions = new Functions(context);
    }

    /**
     * True when value ends in one of the four operator symbols, meaning the second number hasn't
     * been typed yet.
     */
    private boolean isEndOperator() {
        if (!value.isEmpty()) {
            int length = value.length();
            String lastChar =  value.substring(length - 1, length);
            return lastChar.equals("+") || lastChar.equals("-") || lastChar.equals("x") || lastChar.equals("÷");
        } else {
            return false;
        }
    }

    public static DialogCalculator newInstance(Context context, String value, OnUpdateResultListener updateListener) {
        Log.i(TAG, "DialogCalculator()");
        DialogCalculator instance = new DialogCalculator();
        instance.initialize(context, value, updateListener);
        return instance;
    }

    /**
     * Only called while action holds an operator; getOperator(NO_ACTION) returns "", which indexOf
     * would match at position 1. result is stored before value is overwritten so later steps can
     * fall back to it. action is left unchanged here, and callers reset or replace it.
     */
    private void setCalculation() {
        if (!value.isEmpty()) {

            amount1 = getAmount1();
            amount2 = getAmount2();

            switch (action){
                case ADDITION:
                    result = amount1 + amount2;
                    break;
                case SUBTRACTION:
                    result = amount1 - amount2;
                    break;
                case MULTIPLICATION:
                    result = amount1 * amount2;
                    break;
                case DIVISION:
                    // A zero divisor gives Infinity or NaN under double arithmetic rather than an
                    // exception.
                    result = amount1 / amount2;
                    break;
            }

            Log.i(TAG, "setCalculation(): "
                    + amount1 + " " + getOperator(action) + " " + amount2 + " = " + result);

            // Replacing value with the result lets the next operator append directly to it.
            value = functions.roundDouble(result);
            textResult.setText(value);
            textOperator.setText("=");
        }
    }

    /**
     * Returns to the state of a fresh dialog with an empty expression and no pending operator.
     */
    private void setClear() {
        Log.i(TAG, "setClear() > Clear all!");
        action = NO_ACTION;
        amount1 = 0D;
        amount2 = 0D;
        result = 0D;
        value = "";
        textResult.setText("");
        textOperator.setText("");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calculator, container);
        // Removes the window title; requestFeature has to run before the window content is set.
        Objects.requireNonNull(getDialog()).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps this instance, with its listener and expression state, across configuration
        // changes.
        setRetainInstance(true);
        return view;
    }

    // Update dialog width when not in landscape mode
    @Override
    public void onStart() {
        super.onStart();
        boolean isLandscape = functions.isLandscape();
        if (!isLandscape) {
            // Set dialog's width to match screen size
            Objects.requireNonNull(getDialog()).getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTitleDialog(R.id.titleDialog);
        textOperator = theme.setCalculatorTextResult(R.id.textOperator);
        textResult = theme.setCalculatorTextResult(R.id.textResult);

        Button buttonClear = view.findViewById(R.id.buttonClear);
        Button buttonResult = view.findViewById(R.id.buttonResult);

        View imageDelete = theme.setCalculatorImageDelete(R.id.imageDelete);
        View buttonSign = theme.setCalculatorButtonOperator(R.id.buttonSign);
        View buttonDivide = theme.setCalculatorButtonOperator(R.id.buttonDivide);
        View buttonMultiply = theme.setCalculatorButtonOperator(R.id.buttonMultiply);
        View buttonAdd = theme.setCalculatorButtonOperator(R.id.buttonAdd);
        View buttonDeduct = theme.setCalculatorButtonOperator(R.id.buttonDeduct);
        View buttonPoint = theme.setCalculatorButtonNumber(R.id.buttonPoint);
        View button0 = theme.setCalculatorButtonNumber(R.id.button0);
        View button1 = theme.setCalculatorButtonNumber(R.id.button1);
        View button2 = theme.setCalculatorButtonNumber(R.id.button2);
        View button3 = theme.setCalculatorButtonNumber(R.id.button3);
        View button4 = theme.setCalculatorButtonNumber(R.id.button4);
        View button5 = theme.setCalculatorButtonNumber(R.id.button5);
        View button6 = theme.setCalculatorButtonNumber(R.id.button6);
        View button7 = theme.setCalculatorButtonNumber(R.id.button7);
        View button8 = theme.setCalculatorButtonNumber(R.id.button8);
        View button9 = theme.setCalculatorButtonNumber(R.id.button9);
        View buttonYes = theme.setButton(R.id.buttonYes);
        View buttonNo = theme.setButton(R.id.buttonNo);

        textOperator.setText("");
        // Shows the starting value passed to newInstance; value must not be null, since every key
        // handler calls methods on it.
        textResult.setText(value);

        buttonClear.setOnClickListener(v -> setClear());

        imageDelete.setOnClickListener(v -> {
            if (!value.isEmpty()) {
                // Removes only the last character; when that is the operator, no operation is
                // pending any more.
                if (isEndOperator()) action = NO_ACTION;
                value = value.substring(0, value.length() - 1);
                textResult.setText(value);
            }
        });

        // Parses the whole of value and shows its negation, with "±" as the operator text.
        buttonSign.setOnClickListener(v -> {
            if (!value.isEmpty()) {
                amount1 = functions.strToDouble(value) * (-1);
                value = functions.roundDouble(amount1);
                textResult.setText(value);
                textOperator.setText("±");
            }
        });

        buttonDivide.setOnClickListener(v -> addAction(DIVISION));

        buttonMultiply.setOnClickListener(v -> addAction(MULTIPLICATION));

        buttonAdd.setOnClickListener(v -> addAction(ADDITION));

        buttonDeduct.setOnClickListener(v -> addAction(SUBTRACTION));

        buttonResult.setOnClickListener(v -> {
            // With no operation pending the shown number stays as it is.
            if (action != NO_ACTION) setCalculation();
            // After this, the next operator key appends to the shown result without recomputing.
            action = NO_ACTION;
        });

        buttonPoint.setOnClickListener(v -> {
            // Blocks a point right after an operator symbol; addNumber separately blocks one at
            // the very start.
            if (!isEndOperator()) {
                addNumber(".");
            }
        });

        button0.setOnClickListener(v -> addNumber("0"));

        button1.setOnClickListener(v -> addNumber("1"));

        button2.setOnClickListener(v -> addNumber("2"));

        button3.setOnClickListener(v -> addNumber("3"));

        button4.setOnClickListener(v -> addNumber("4"));

        button5.setOnClickListener(v -> addNumber("5"));

        button6.setOnClickListener(v -> addNumber("6"));

        button7.setOnClickListener(v -> addNumber("7"));

        button8.setOnClickListener(v -> addNumber("8"));

        button9.setOnClickListener(v -> addNumber("9"));

        // Completes any pending operation first, so "12+3" is returned as the rounded 15 rather
        // than the raw expression.
        buttonYes.setOnClickListener(v -> {
            if (action != NO_ACTION) {
                setCalculation();
            }
            updateListener.onUpdateResult(textResult.getText().toString());
            dismiss();
        });
        
        // An empty string tells the caller the calculator was cancelled.
        buttonNo.setOnClickListener(v -> {
            updateListener.onUpdateResult("");
            dismiss();
        });

    }

}
