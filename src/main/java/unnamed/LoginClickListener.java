package unnamed;

import android.content.Intent;
import android.view.View;

import com.obteza.colix.Control_Legal;
import com.obteza.colix.Control_Login;

/**
 * Clicks of the login screen: 0 the Go button starts the login, 1 the back image leaves the screen,
 * 2 the legal text opens the legal page.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final Control_Login login;
    public final int kind;

    public LoginClickListener(final Control_Login login, final int kind) {
        this.login = login;
        this.kind = kind;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0:
                login.attemptLogin();
                break;
            case 1:
                login.exitLogin();
                break;
            case 2: {
                final Intent intent = new Intent(login, Control_Legal.class);
                intent.putExtra("Url", Control_Legal.legalUrl());
                login.startActivity(intent);
                break;
            }
        }
    }
}
