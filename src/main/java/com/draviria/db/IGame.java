package com.draviria.db;

public interface IGame{
	/**
	 * Gets Helper for specified Class.
	 * 
	 * @param helperClass
	 */
	public abstract void getHelper(Class helperClass);

	/**
	 * Each call should pair with an earlier getHelper for the same class.
	 */
	public abstract void releaseHelper(Class helperClass);
}
