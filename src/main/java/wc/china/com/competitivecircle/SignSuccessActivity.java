/*
 * Confirmation screen opened after a successful payment or order confirmation. Its one button
 * opens MyTabActivity with a boolean extra "type" set to true and closes this screen.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;

public class SignSuccessActivity extends BaseActivity {
   private Button gotomatch;
   private ImageView enroll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success);
        setHeaderTitle(this,"报名成功");
        enroll = (ImageView) findViewById(R.id.enroll);
        gotomatch = (Button) findViewById(R.id.gotomatch);
        gotomatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SignSuccessActivity.this,MyTabActivity.class);
                intent.putExtra("type", true);
                startActivity(intent);
                // Finishing keeps Back from returning to this confirmation.
                finish();
            }
        });
    }

}
