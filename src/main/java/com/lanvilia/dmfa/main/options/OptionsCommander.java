package com.lanvilia.dmfa.main.options;

import java.util.ArrayList;

/**
 * The commands the Options screen returns (extra "commands"), kept only when they are known;
 * ApplicationModel.optionsCommanderRequest carries them out.
 */
public class OptionsCommander
{
	public static final String clearBrowserHistory="clearBrowserHistory";
	public static final String clearBrowserCookies="clearBrowserCookies";

	public ArrayList<String> commands=new ArrayList<String>();

	public void addVerfiedCommand(String command)
	{
		if((clearBrowserHistory.equals(command) || clearBrowserCookies.equals(command)) && !commands.contains(command)) commands.add(command);
	}
}
