/*
 * Click listener that clears the owner's error indicator by passing null to setError on its
 * errorTarget.
 */
package unnamed;

import android.view.View;

public final class ErrorClearListener implements View.OnClickListener {
    public final ErrorFieldOwner owner;

    public ErrorClearListener(ErrorFieldOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.errorTarget.setError(null);
    }
}
