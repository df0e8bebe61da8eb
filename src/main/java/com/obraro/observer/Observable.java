/*
 * Contract for an object that registers an Observer and signals it through a separate notify
 * method for each kind of update.
 */
package com.obraro.observer;

public interface Observable {
	public void addObserver(Observer obs);
	/**
	 * Takes no argument, so which registered observer is dropped is decided by the implementing
	 * class.
	 */
	public void removeObserver();
	
	public void notifyObserverParameters();
	public void notifyObserverBars();
	public void notifyObserverCores();

	public void notifyObserverNewLine();
	public void notifyObserverStatut();
	public void notifyObserverAutoSave();
	public void notifyObserverNetworksToGenerate();

	public void notifyObserverReadPhylogramsAS();
	public void notifyObserverOutSeq();
	public void notifyObserverOutDot();
	public void notifyObserverRedCycle();
}
