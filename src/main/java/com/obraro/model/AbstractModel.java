package com.obraro.model;

import com.obraro.Dialogues;
import com.obraro.observer.Observable;
import com.obraro.observer.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Model of the software.
 * Holds every data to work with.
 */
public abstract class AbstractModel implements Observable, Runnable {

	/** Thread indicator, running or not */
	protected boolean runState = false;
	
	/** Number of taxa of the data.*/
	protected int nTaxa = 0;
	/** Number of characters of the data.*/
	protected int nChar = 0;
	/** Number of net connections that can be formed by the mutation of the data.*/
	protected int[] netMutations = new int[3];
	/** Number of net connections that can be formed by the data.*/
	protected int[] netConnections = new int[3];
	/** Number of nodes in combined networks of the data.*/
	protected int[] netNodesOfUnion = new int[3];
	
	/** Default - Networks to generate per run */
	protected int networksToGenerate = 20;
		
	/** Default - characters used for missing data and gaps */
	protected char missingChar = '?';
	protected char gapChar = '-';
	
	/** Default - parsimony criterion */
	protected int parsimonyCriterion = 0;
	
	/** Default - number of cores to use when running */
	protected int availableCores = 1;
	/**
	 * Cores kept back from the run; getCoresAvailable subtracts them, e.g. 8 available and 1 kept
	 * gives 7 usable.
	 */
	protected int personalUseCores = 1;
	
	/** All data loaded correctly or not */
	protected boolean checkCladograms = false;
	protected boolean checkSequences = false;
	protected boolean checkPhylograms = false;
	
	/** Data used by observers to generate progressBars */
	protected int cladogramBarProgress = 0;
	/**
	 * Progress counts drawn against cladogramsList.size() and networksToGenerate by the notify
	 * methods.
	 */
	protected int phylogramBarProgress = 0;
	/**
	 * networkStep is sent to observers as a value out of networkSteps.
	 */
	protected int networkSteps = 6;
	protected int networkStep = 0;
	/** Number of merging steps */
	protected int mergingSteps = 2;
	
	/** Contains the nodes of all loaded cladograms */
	protected ArrayList<Node> cladogramsList = new ArrayList<Node>();
	/** Contains the nodes of all loaded or computed phylograms */
	protected ArrayList<SimplifiedNode> phylogramsList = new ArrayList<SimplifiedNode>();
	/** All the names / sequences loaded from input file, to be linked with phylograms*/
	protected Hashtable <String, String> nameSequenceTable = new Hashtable<String, String>();
	/** Holds all combined networks already computed by CtP for CfP to read them */
	protected ArrayList<String> bestNets = new ArrayList<String>();
	
	/** Label to be displayed to the user during running */
	protected String statusLabel = "Cladograms and Sequences missing";
	
			
	/** Default - file path */
	protected String filePath = "";
	/** Default - file save path */
	protected String savefilePath = "";
	/** Default - preferred output folder */
	protected String preferredOutput = "";
	
	/** Default - keep sequences in phylogram output */
	protected boolean keepSeq = false;
	/** Default - keep .dot files in phylogram output */
	protected boolean keepDot = false;
	/** Default - attempt to reduce the number of cycles of the best networks */
	protected boolean reduceCycles = false;
	
	/** Number of nodes currently stored in phylogramsList */
	protected int tempSavedNodes = 0;
	/** Number of nodes currently built in phylogramsList */
	protected int tempConstructNodes = 0;
	
	/** Default - Automaticly save results. 0 No - 1 Yes - 2 Input folder */
	protected int autoSave = 2;
	
	/** Runs Construct Phylograms step when calling getNewPhylograms */
	protected boolean runCtP = true;
	
		
	/** Observers of the software, to notify when a change of data happen */
	private ArrayList<Observer> listObserver = new ArrayList<Observer>();
	/** List of characters advancement in a running CtP operation, per runnable/bar */
	protected ArrayList<Integer> listCharBar = new ArrayList<Integer>();
	/** List of running runnables -> shared to get a bar number (0 to CPU)*/
	protected static ArrayList<Boolean> listOccuped = new ArrayList<Boolean>();
	/** List of runnables who need to reset their progress bar and labels */
	protected static ArrayList<Integer> toUnUse = new ArrayList<Integer>();
	
// ======================================== runnable states ======================================== //
	/** 
	 * Resets variables to prepare new run
	 */
	public abstract void reset();
	
	/**
	 * Called by the ModelRunnable when algorithm is done, to reset values
	 */
	@Override
	public abstract void run();
		
	/**
	 * Number of Taxa in the cladograms
	 * @return nTaxa
	 */
	public abstract int getNTaxa();
	/**
	 * Number of Characters in the cladograms
	 * @return nChar
	 */
	public abstract int getNChar();
	/**
	 * Character used to define missing data in the cladograms
	 * @return
	 */
	public abstract char getMissingChar();
	/**
	 * Character used to define gap data in the cladograms
	 * @return
	 */
	public abstract char getGapChar();
		
	/**
	 * Save path to display
	 * @return
	 */
	public abstract String getDisplayedSavePath();
	
	public abstract String getSavefilePath();
	/**
	 * Get the name/sequence table
	 * @return
	 */
	public abstract Hashtable<String, String> getNameSequenceTable();
	
	/**
	 * Return if all cladograms loaded correctly
	 * @return checkCladograms
	 */
	public abstract boolean cladogramsValids();
	/**
	 * Return if all sequences loaded correctly from cladograms
	 * @return checkSequences
	 */
	public abstract boolean sequencesValids();
	/**
	 * Return if all phylograms loaded correctly
	 * @return checkPhylograms
	 */
	public abstract boolean phylogramsValids();
	/**
	 * List of nodes of CtP
	 * @return cladogramsList
	 */
	public abstract ArrayList<Node> getCladogramsList();
	/**
	 * List of simplifiedNodes of CtP or CfP
	 * @return phylogramsList
	 */
	public abstract ArrayList<SimplifiedNode> getPhylogramsList();
	
	/**
	 * Used number of cores for personnal use
	 * @return
	 */
	public int getPersonalUseCores() {
		return personalUseCores;
	}
	
	/** 
	 * New Line string used by program when writing in files
	 * @return newLine
	 */
	public String getNewLine() {
		// Read from a static field in Dialogues, so the value is shared by every model and changed
		// through setNewLine.
		return Dialogues.NEW_LINE_USED;
	}
	
	/** 
	 * Saving results automatically, 0 no, 1 yes, 2 InputFolder
	 * @return autoSave
	 */
	public int getAutoSave() {
		return autoSave;
	}
		
	/**
	 * Returns if CtP should run for a given step or not
	 * @return runCtP
	 */
	public boolean getRunCtP() {
		return runCtP;
	}
	
	/**
	 * Number of networks to generate per run
	 * @return networksToGenerate
	 */
	public int getNetworksToGenerate() {
		return networksToGenerate;
	}
	
	public boolean getRunState() {
		return runState;
	}
	
	public int getMergingSteps() {
		return mergingSteps;
	}
	
// ======================================== Class variables setter ======================================== //	
		
	/**
	 * Specify the number of Taxa
	 * @param nTaxa
	 */
	public abstract void setNTaxa(int nTaxa);
	/**
	 * Specify the number of Characters
	 * @param nChar
	 */
	public abstract void setNChar(int nChar);
	/**
	 * Set the character used to define missing data in the cladograms
	 * @param missingChar
	 */
	public abstract void setMissingChar(char missingChar);
	/**
	 * Set the character used to define gap data in the cladograms
	 * @param gapChar
	 */
	public abstract void setGapChar(char gapChar);
	
	/**
	 * Set the file path related to the analysis
	 * @param path
	 */
	public abstract void setFilePath(String path);
	/**
	 * Set a file path to save phylograms to
	 * @param path
	 */
	public abstract void setSavefilePath(String path);
	/**
	 * Write phylograms in given file
	 * @param path
	 * @param mode
	 */
	abstract public void saveInPath(String path, int mode);
	
	/**
	 * Reset sequences
	 */
	public abstract void resetSequences();
	/**
	 * Reset cladograms
	 */
	public abstract void resetCladograms();
	/**
	 * Reset phylograms
	 */
	public abstract void resetPhylograms();
	
	/**
	 * Says to controller that cladograms correctly loaded
	 * @param value
	 */
	public abstract void setCheckCladograms(boolean value);
	/**
	 * Says to controller that sequences correctly loaded from cladograms
	 * @param value
	 */
	public abstract void setCheckSequences(boolean value);
	/**
	 * Number of merging steps
	 * @param value
	 */
	public abstract void setMergingSteps(int value);
	/**
	 * Says to controller that phylograms correctly loaded
	 * @param value
	 */
	public abstract void setCheckPhylograms(boolean value);
	
	/**
	 * Run state of thread
	 * @param runState
	 */
	public abstract void setRunState(boolean runState);
	
	/**
	 * Adds a sequence contained in the given taxon to the nameSequenceTable
	 * @param name
	 * @param sequence
	 */
	public abstract void addNewNameSequenceInTable(String name, String sequence);
	/**
	 * Adds a new cladogram
	 * @param node
	 */
	public abstract void setNewCladogram(Node node);
	/**
	 * Adds a new phylogram
	 * @param phylogram
	 */
	public abstract void setNewPhylogram(SimplifiedNode phylogram);

// ======================================== Others Class variables setter ======================================== //	
		
	/**
	 * Sets automatic saving of results
	 * @param value
	 */
	public void setAutoSave(int value) {
		// The value is stored and sent to observers before it is checked, so an unknown mode is
		// still kept; only the message reports it.
		autoSave = value;
		notifyObserverAutoSave();
		if (value==0) {
			newMessage("Results will not be automatically stored.");
		} else if (value==1) {
			newMessage("Results automatically stored.");
		} else if (value==2) {
			// Mode 2 stores results in the input folder, hence the extra output-folder message.
			newMessage("Results automatically stored.");
			newMessage(Dialogues.SET("Output folder set to: '{0}'", 
							new String[] {"Input folder"}));
		} else {
			newMessage("Error in automatic save selection.");
		}
	}
	
	/**
	 * Not sent to observers and not applied to the bar lists until setCores runs again, so set it
	 * before setCores.
	 */
	public void setPersonalUseCores(int value) {
		personalUseCores = value;
	}
	
	/**
	 * Set if CtP has to run or not
	 * @param runCtP
	 */
	public void setRunCtP(boolean runCtP) {
		this.runCtP = runCtP;
	}
	
	/**
	 * Number of networks generated by ModelRunnable at each step
	 * @param value
	 */
	public void setNetworksToGenerate(int value) {
		// Any value is accepted, including zero or negative.
		networksToGenerate = value;
		notifyObserverNetworksToGenerate();
		newMessage(Dialogues.SET("Networks to generate per run: {0}", 
						new String[] {String.valueOf(value)}));
	}
	
	/**
	 * Number of steps of network generation
	 * @return networkSteps
	 */
	public int getNetworkSteps() {
		return networkSteps;
	}
	
	/**
	 * Specifies the number of available cores of the computer
	 * @param value
	 */
	public void setCores(int value) {
		// Zero or negative counts fall back to one core.
		if(value>0) {
			availableCores = value;
		} else {
			availableCores = 1;
		}
		notifyObserverCores();
		// Rebuilt with one idle slot per usable core, so bar numbers taken by ConstructPhylograms
		// run from 0 to getCoresAvailable()-1.
		listCharBar = new ArrayList<Integer>();
		// listOccuped is static, so this resets the slots for every model instance, including
		// slots held by running tasks.
		listOccuped = new ArrayList<Boolean>();
		// Sized with getCoresAvailable, so personal-use cores get no bar, e.g. 4 cores with 1
		// personal gives 3 slots.
		for (int i = 0; i < getCoresAvailable(); i++) {
			listCharBar.add(0);
			listOccuped.add(false);
		}
		newMessage(Dialogues.SET("Availables cores set to: {0}", 
						new String[] {String.valueOf(availableCores)}));
	}
	
	/**
	 * Number of used cores during execution when parallelized
	 * @return
	 */
	public int getCores() {
		// Always at least 1, whatever value availableCores holds.
		if (availableCores>1) {
			return availableCores;
		}
		return 1;
	}
	
	/**
	 * Returns the number of available cores taking into account the number
	 * of personalUse cores
	 * @return
	 */
	public int getCoresAvailable() {
		// At least one core is left for the run even when personal use takes them all, e.g. 2
		// available and 4 personal gives 1.
		if ((availableCores-personalUseCores)<1) {
			return 1;
		} else {
			return (availableCores-personalUseCores);
		}
	}
	
	/**
	 * Set parsimony criterion
	 * @param criterion
	 */
	public void setParsimony(int criterion) {
		// Full notify, since the criterion is shown among the CtP parameters.
		this.parsimonyCriterion = criterion;
		notifyObserver();
	}
	
	/**
	 * Set system new line used when writing
	 * @param newLine
	 */
	public void setNewLine(String newLine) {
		// Dialogues.NEW_LINE_USED is static, so this changes the line break for every writer, not
		// just this model.
		Dialogues.NEW_LINE_USED = newLine;
		notifyObserverNewLine();
	}
	
	/**
	 * Keeping sequences in output phylograms
	 * @param value
	 */
	public void setKeepSeq(boolean value) {
		keepSeq = value;
		// Only enabling is printed; observers are told in both cases.
		if(value) {
			newMessage("Output with sequences in file");
		}
		notifyObserverOutSeq();
	}
	
	/**
	 * Keeping .dot file in output phylograms
	 * @param value
	 */
	public void setKeepDot(boolean value) {
		keepDot = value;
		if(value) {
			newMessage("Output phylograms as .dot");
		}
		notifyObserverOutDot();
	}
	
	/**
	 * Trying to reduce cycles in final networks
	 * @param value
	 */
	public void setReduceCycles(boolean value) {
		reduceCycles = value;
		if(value) {
			newMessage("CPN will attempt to reduce cycles in final network.");
		}
		notifyObserverRedCycle();
	}
	
	/**
	 * Returns boolean related to keepSeq choice
	 * @return keepSeq
	 */
	public boolean getKeepSeq() {
		return keepSeq;
	}
	
	/**
	 * Returns boolean related to keepDot choice
	 * @return keepDot
	 */
	public boolean getKeepDot() {
		return keepDot;
	}
	
	/**
	 * Returns boolean related to reduceCycles choice
	 * @return reduceCycles
	 */
	public boolean getReduceCycles() {
		return reduceCycles;
	}
	
	/**
	 * Set number for network generation advancement, from 1 to networkSteps
	 * @param value
	 */
	protected void setNetworkStep(int value) {
		networkStep = value;
		notifyObserverBars();
	}

	public void setStatus(String newStatus) {
		// Unlike setChangingStatus, this also prints the status as a message.
		setChangingStatus(newStatus);
		newMessage(newStatus);
		notifyObserverStatut();
	}
	
	/**
	 * Updates the label without printing it; used for frequent progress text such as the phylogram
	 * count in ConstructPhylograms.
	 */
	public void setChangingStatus(String newStatus) {
		statusLabel = newStatus;
		notifyObserverStatut();
	}
	
	/**
	 * Messages go only to standard output; observers are not notified.
	 */
	public void newMessage(String message) {
		System.out.println(message);
	}
	
	/**
	 * Set the preferred output directory
	 * @param newOutput
	 */
	public void setOutputDir(String newOutput) {
		preferredOutput = newOutput;
		// A null or empty path is stored without a message; observers are notified either way.
		if (newOutput != null && !newOutput.isEmpty()) {
			newMessage(Dialogues.SET("Output folder set to: '{0}'", 
							new String[] {newOutput}));
		}
		notifyObserverParameters();
	}
	
	//----- Observer ----- //
	/**
	 * Adds new observer to the software
	 */
	@Override
	public void addObserver(Observer observer) {
		// Duplicates are not checked, so an observer added twice gets every update twice.
		listObserver.add(observer);
	}
	
	/**
	 * Notify the observer of any change in the object
	 */
	public void notifyObserver() {
		// Full refresh: everything notifyObserverParameters sends, plus the status label and run
		// state.
		for(Observer obs: listObserver) {
			obs.updateParameters_CtP(new ArrayList<String>(Arrays.asList(String.valueOf(nTaxa), 
																String.valueOf(nChar), 
																String.valueOf(cladogramsList.size()), 
																String.valueOf(parsimonyCriterion), 
																getDisplayedSavePath())) );
			obs.updateParameters_CombineTrees(new ArrayList<String>(Arrays.asList(
														String.valueOf(phylogramsList.size()), 
														String.valueOf(netConnections[0]), 
														String.valueOf(netConnections[1]), 
														String.valueOf(netConnections[2]))) );
			obs.updateCheckCladograms(checkCladograms);
			obs.updateCheckSequences(checkSequences);
			obs.updateCheckPhylograms(checkPhylograms);
			// One bar per slot in listCharBar, each reported as characters done out of nChar.
			for(int i = 0; i < listCharBar.size(); i++) {
				obs.updateBarCharacters(i, listCharBar.get(i), nChar);
			}
			obs.updateProgressBarCladograms(cladogramBarProgress, cladogramsList.size());
			obs.updateProgressBarNetworksGenerated(phylogramBarProgress, networksToGenerate);
			obs.updateProgressBarNetworkStep(networkStep, networkSteps);
			obs.updateTitleStatut(statusLabel);
			obs.updateStatut(runState);			
		}
	}
	
	/**
	 * Notify the observer of any change in the object
	 */
	@Override
	public void notifyObserverParameters() {
		// Same as notifyObserver without the status label and run state.
		for(Observer obs: listObserver) {
			obs.updateParameters_CtP(new ArrayList<String>(Arrays.asList(String.valueOf(nTaxa), 
																String.valueOf(nChar), 
																String.valueOf(cladogramsList.size()), 
																String.valueOf(parsimonyCriterion), 
																getDisplayedSavePath())) );
			obs.updateParameters_CombineTrees(new ArrayList<String>(Arrays.asList(
														String.valueOf(phylogramsList.size()), 
														String.valueOf(netConnections[0]), 
														String.valueOf(netConnections[1]), 
														String.valueOf(netConnections[2]))) );
			obs.updateCheckCladograms(checkCladograms);
			obs.updateCheckSequences(checkSequences);
			obs.updateCheckPhylograms(checkPhylograms);
			for(int i = 0; i < listCharBar.size(); i++) {
				obs.updateBarCharacters(i, listCharBar.get(i), nChar);
			}
			obs.updateProgressBarCladograms(cladogramBarProgress, cladogramsList.size());
			obs.updateProgressBarNetworksGenerated(phylogramBarProgress, networksToGenerate);
			obs.updateProgressBarNetworkStep(networkStep, networkSteps);			
		}
	}
	
	
	/**
	 * Notify the observer of advancement on CtP operations (bars)
	 */
	@Override
	public void notifyObserverBars() {
		// Progress only; ConstructPhylograms calls it after each character position and after each
		// merge.
		for(Observer obs: listObserver) {				
			for(int i = 0; i < listCharBar.size(); i++) {
				obs.updateBarCharacters(i, listCharBar.get(i), nChar);
			}
			obs.updateProgressBarCladograms(cladogramBarProgress, cladogramsList.size());
			obs.updateProgressBarNetworksGenerated(phylogramBarProgress, networksToGenerate);
			obs.updateProgressBarNetworkStep(networkStep, networkSteps);
		}
	}
	/**
	 * Notify the observers when cores are set
	 */
	@Override
	public void notifyObserverCores() {
		for(Observer obs: listObserver) {
			obs.updateCores();
			for(int i = 0; i < listCharBar.size(); i++) {
				obs.updateBarCharacters(i, listCharBar.get(i), nChar);
			}
			obs.updateProgressBarCladograms(cladogramBarProgress, cladogramsList.size());
			obs.updateProgressBarNetworksGenerated(phylogramBarProgress, networksToGenerate);
			obs.updateProgressBarNetworkStep(networkStep, networkSteps);
		}
	}
	/**
	 * Notify the observer of the new line character chosen
	 */
	@Override
	public void notifyObserverNewLine() {
		for(Observer obs: listObserver) {
			obs.updateLineBreak();
		}
	}

	/**
	 * Notify the observer of change in execution
	 */
	@Override
	public void notifyObserverStatut() {
		for(Observer obs: listObserver) {
			obs.updateTitleStatut(statusLabel);
		}
	}
	
	@Override
	public void removeObserver() {
		// Drops all observers at once; there is no way to remove a single one.
		listObserver = new ArrayList<Observer>();
	}
	
	@Override
	public void notifyObserverAutoSave() {
		for(Observer obs: listObserver) {
			obs.updateAutoSave(autoSave);
		}
	}
	@Override
	public void notifyObserverNetworksToGenerate() {
		for(Observer obs: listObserver) {
			obs.updateNetworksToGenerate(networksToGenerate);
		}
		
	}

	@Override
	public void notifyObserverReadPhylogramsAS() {
		for(Observer obs: listObserver) {
			obs.updateReadPhylogramsAS();
		}
	}
	
	@Override
	public void notifyObserverOutSeq() {
		for(Observer obs: listObserver) {
			obs.updateOutSeq(keepSeq);
		}
	}
	
	@Override
	public void notifyObserverOutDot() {
		for(Observer obs: listObserver) {
			obs.updateOutDot(keepDot);
		}
	}
	
	@Override
	public void notifyObserverRedCycle() {
		for(Observer obs: listObserver) {
			obs.updateRedCycle(reduceCycles);
		}		
	}
	
}
