package com.lanvilia.dmfa.main.structs;

/**
 * The argument of every ApplicationModel.notifyObservers: which part (mState), what happened
 * (mAction) and an optional payload.
 */
public class ObserverData {
	public ModelStates mState;
	public LauncherModelActions mAction;
	public String mString;
	public int mPosition;

	public ObserverData(ModelStates state, LauncherModelActions action) {
		mState = state;
		mAction = action;
	}
}
