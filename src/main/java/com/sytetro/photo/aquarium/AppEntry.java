/*
 * Plain holder for one app's title, package name, label and icon URL, which start as empty
 * strings, plus two static raw lists shared by every instance.
 */
package com.sytetro.photo.aquarium;

import java.util.ArrayList;

public class AppEntry {
	
	// for reusing list of objects
	String title 			= "";
	String packageName		= "";
	String label			= "";
	String iconUrl			= "";
	public static ArrayList allEntries 	 		= new ArrayList();
	public static ArrayList selectedEntries 	= new ArrayList();

	public String getPackageName() {
		return packageName;
	}


	public String getLabel() {
		return label;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
}
