package driver.sevinsoft.ir.driver.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

/**
 * Shows the result of a card payment: a heading, then each line in the order it was given.
 */
public class ResultActivity extends AppCompatActivity {

    private static final String EXTRA_HEADING = "heading";
    private static final String EXTRA_LINES = "lines";

    public static Intent createIntent(Context context, String heading, String... lines) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(EXTRA_HEADING, heading);
        intent.putExtra(EXTRA_LINES, lines);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        TextView headingView = findViewById(R.id.textView_result_heading);
        TextView linesView = findViewById(R.id.textView_result_lines);
        Button closeButton = findViewById(R.id.button_result_close);

        headingView.setText(getIntent().getStringExtra(EXTRA_HEADING));

        StringBuilder text = new StringBuilder();
        String[] lines = getIntent().getStringArrayExtra(EXTRA_LINES);
        for (String line : lines) {
            if (text.length() > 0)
                text.append("\n\n");
            text.append(line);
        }
        linesView.setText(text.toString());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
