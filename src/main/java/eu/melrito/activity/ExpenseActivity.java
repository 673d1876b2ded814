package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Expense screen for phones; ExpenseActivityTablet shows the same title as a dialog. The layout
 * declares ExpenseFragment with a fragment tag.
 */
public class ExpenseActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense);

        // Keep this in step with ExpenseActivityTablet, which shows the same string.
        setTitle(R.string.activity_expenses);
    }
}
