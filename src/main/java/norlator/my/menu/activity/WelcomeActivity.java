/*
 * Routes a new user to sign-in, sign-up or guest browsing, one tap each.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * First screen when no login is saved: sign in, sign up, or skip to browsing as a guest.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContext = this;
        findViewById(R.id.tv_sign_in).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every branch finishes this screen after starting the next one, so pressing back from
        // there does not return here; skipping leads to ChooseBrowsingActivity, the same choice
        // screen that follows login.
        switch (view.getId()) {
            case R.id.tv_sign_in:
                startActivity(new Intent(mContext, SignInActivity.class));
                finish();
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(mContext, SignUpActivity.class));
                finish();
                break;
            case R.id.tv_skip:
                startActivity(new Intent(mContext, ChooseBrowsingActivity.class));
                finish();
                break;
        }
    }
}
