/*
 * Cancels the sheet dialog as soon as the callback reports state 5; every other state is ignored.
 */
package unnamed;

import android.view.View;

public final class CancelOnHiddenCallback extends StateCallback
{
	public final SheetDialog task;
	
	public CancelOnHiddenCallback(SheetDialog bottomSheetDialog)
	{
		super();
		this.task = bottomSheetDialog;
	}
	
	@Override
	public final void onStateChanged(int someState, View bottomView)
	{
		if(someState == 5)
		{
			this.task.cancel();
		}
	}
}
