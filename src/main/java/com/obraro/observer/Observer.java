/*
 * Declares the callbacks an implementing class must provide to receive state changes: boolean
 * option flags, string argument lists, progress counts paired with their totals, status text and
 * numeric settings. The interface holds no state and sets no order of calls.
 */
package com.obraro.observer;

import java.util.ArrayList;

public interface Observer {
	public void updateCheckCladograms(boolean checkCladograms);
	public void updateCheckSequences(boolean checkSequences);
	public void updateCheckPhylograms(boolean checkPhylograms);

	public void updateParameters_CtP(ArrayList<String> args);
	public void updateParameters_CombineTrees(ArrayList<String> args);

	public void updateBarCharacters(int worker, int value, int max);

	public void updateProgressBarCladograms(int value, int nb_cladograms);
	public void updateProgressBarNetworksGenerated(int value, int maxNetworks);
	public void updateProgressBarNetworkStep(int totalValue, int nb_step);

	public void updateTitleStatut(String statut);
	/**
	 * Takes no arguments, so an implementation must obtain whatever it shows from elsewhere.
	 */
	public void updateCores();

	public void updateLineBreak();
	public void updateStatut(boolean newStatut);
	public void updateAutoSave(int newAutoSave);
	public void updateNetworksToGenerate(int newNetworksToGenerate);

	public void updateReadPhylogramsAS();
	public void updateOutSeq(boolean newOutSeq);
	public void updateOutDot(boolean newOutDot);
	public void updateRedCycle(boolean newRedCycle);
}
