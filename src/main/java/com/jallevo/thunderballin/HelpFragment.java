/*
 * Help screen: marks screen 12 active, inflates the help layout, lets the display sleep again,
 * applies the theme for screen 12 and hands the view to HelpScreen.setup; onStart reports the
 * screen view.
 */
package com.jallevo.thunderballin;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.HelpScreen;

public class HelpFragment extends Fragment 
{


	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{
		((MainActivityFragment) getActivity()).setActiveScreen(12,false);
	
		final View rootView = inflater.inflate(R.layout.help,container, false);
		
		// InitFragment sets FLAG_KEEP_SCREEN_ON during startup, so clearing it here lets the
		// display time out while help is shown.
		getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DrawConfigs.applyTheme(MainActivityFragment.gameState, MainActivityFragment.appTheme,rootView, 12);
		HelpScreen.setup(getActivity(), rootView);

	    return rootView;
	}

    @Override
    public void onStart()
      {
      super.onStart();
      MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenHelp));
      }
}
