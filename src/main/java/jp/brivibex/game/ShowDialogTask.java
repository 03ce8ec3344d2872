/*
 * When run, calls showDialog(0) on the owner's library, but only if that field is not null.
 */
package jp.brivibex.game;

final class ShowDialogTask implements Runnable {
    private LicenseCheck owner;

    ShowDialogTask(LicenseCheck owner) {
	this.owner = owner;
    }

    @Override
    public final void run() {
	if (owner.library != null) {
	    owner.library.showDialog(0);
	}
    }
}
