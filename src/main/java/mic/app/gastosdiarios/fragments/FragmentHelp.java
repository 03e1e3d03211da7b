/*
 * Shows a themed help page with an icon, a title and a text for each feature. It hides the
 * budgets, trends, agenda and accounts sections when PurchaseManager reports no license. Two help
 * texts also act as tap counters: from the third tap on, the movement-list text runs FixDateIdx in
 * the background. From the third tap on, the report-by-date text opens a Yes/No dialog that starts
 * ActivityUpdateWeeks. The counters are never reset, so every tap after the third fires again.
 * onAttach stores the host as both Activity and Context for the intent and the helpers.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateWeeks;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FixDateIdx;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentHelp extends Fragment {

    /**
     * Cast from the context in onAttach, so the host must be an Activity or attaching throws
     * ClassCastException.
     */
    private Activity activity;
    private Context context;

    /**
     * These count taps on the two hidden triggers. They live in the fragment instance, so they
     * start at zero only when the fragment is created. With three taps the action runs on the
     * third, and a fourth tap runs it again.
     */
    private int dateIdxCount = 0;
    private int weekCount = 0;

    private CustomDialog customDialog;

    /**
     * The labels and question are hard-coded English strings rather than resources, which is what
     * the lint suppression covers.
     */
    @SuppressLint("SetTextI18n")
    private void showDialogWeekNumbers() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button btnOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button btnCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        btnOk.setText("Yes");
        btnCancel.setText("No");
        textBody.setText("Do you want to update the number of weeks in the database?");

        // The activity is started before the dialog is dismissed.
        btnOk.setOnClickListener(v -> {
            startActivityUpdateWeeks();
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void startActivityUpdateWeeks() {
        Intent intent = new Intent(activity, ActivityUpdateWeeks.class);
        // Two flags for ActivityUpdateWeeks: start_activity_main is false and force_week_update is
        // true.
        intent.putExtra("start_activity_main", false);
        intent.putExtra("force_week_update", true);
        context.startActivity(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        customDialog = new CustomDialog(context);
        Theme theme = new Theme(context, view);

        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setImageView(R.id.image_add_income);
        theme.setImageView(R.id.image_add_expense);
        theme.setImageView(R.id.image_transfer);
        theme.setImageView(R.id.image_movement_list);
        theme.setImageView(R.id.image_budgets);
        theme.setImageView(R.id.image_report_by_date);
        theme.setImageView(R.id.image_report_by_category);
        theme.setImageView(R.id.image_trends);
        theme.setImageView(R.id.image_agenda);
        theme.setImageView(R.id.image_accounts);
        theme.setImageView(R.id.image_frequent_records);
        theme.setImageView(R.id.image_settings);
        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_transfer);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_trends);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);
        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        theme.setTextView(R.id.text_transfer);
        // These two are kept only to attach the hidden tap handlers below.
        View textMovementList = theme.setTextView(R.id.text_movement_list);
        theme.setTextView(R.id.text_budgets);
        View textReportByDate = theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_trends);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);

        // The license is checked each time the view is built, and unlicensed users don't see the
        // help for these four sections.
        if (!new PurchaseManager(context).isLicensed()) {
            View view1 = view.findViewById(R.id.layoutBudgets);
            View view2 = view.findViewById(R.id.layoutTrends);
            View view3 = view.findViewById(R.id.layoutAgenda);
            View view4 = view.findViewById(R.id.layoutAccounts);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }

        // Hidden maintenance actions, triggered after tapping a help text three times
        textMovementList.setOnClickListener(v -> {
            dateIdxCount++;
            // Each tap from the third on starts another background run.
            if (dateIdxCount >= 3) new FixDateIdx(context).executeOnBackground();
        });
        textReportByDate.setOnClickListener(v -> {
            weekCount++;
            // Each tap from the third on opens another confirm dialog.
            if (weekCount >= 3) showDialogWeekNumbers();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is created on every resume, as on the development screen.
        new SetAnalytics(context);
    }
}
