package com.obraro.controler;

import com.obraro.model.AbstractModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This controler is the parent of every specific combineTrees controler.
 * 
 * It also contains all the links from the model to the components accessibles (mostly the View, but you should be able to use
 * components like this to make the program work outside an IHM.)
 * 
 *
 */
public abstract class AbstractControler {


	/* ---------------- Variables -----------------*/
	protected AbstractModel model;
	/**
	 * This is the controller's own busy flag; getRunState combines it with the model's flag.
	 * reset() clears it.
	 */
	protected boolean runState = false;
	/**
	 * Read by control(). If both auto-run flags are true, two runs are queued: CtP first, then
	 * combine trees.
	 */
	protected boolean autoRunCtP = false;
	protected boolean autoRunCombineTrees = false;
	/**
	 * While true, run() and file reading block the caller instead of going through background
	 * threads.
	 */
	protected boolean waiting = false;
	protected boolean openPhylogramsAsPhylograms = true;
	/** Thread running the model when not waiting, one run after the other */
	private ExecutorService runs = Executors.newSingleThreadExecutor();

	/* ---------------- Constructor  -----------------*/

	public AbstractControler(AbstractModel model) {
		// The model is not checked; every getter and setter here dereferences it, so it must not
		// be null.
		this.model = model;
	}




	/* ---------------- Functions  -----------------*/
	/**
	 *	@return	boolean cladogramsValids
	 */
	public boolean getCheckClad() {
		return this.model.cladogramsValids();
	}

	/**
	 *	@return	boolean sequencesValids
	 */
	public boolean getCheckSeq() {
		return this.model.sequencesValids();
	}

	/**
	 *	@return	boolean phylogramsValids
	 */
	public boolean getCheckPhyl() {
		return this.model.phylogramsValids();
	}

	/**
	 *	@return	boolean runState
	 */
	public boolean getRunState() {
		// The run is reported busy if either the controller flag or the model flag is set.
		if (!this.runState && !this.model.getRunState()) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 *	@return	boolean autorun param
	 */
	public boolean getAutoRun() {
		// Only the cladograms-to-network auto-run flag is returned; the combine-trees flag has no
		// getter here.
		return this.autoRunCtP;
	}

	/**
	 *	@return	boolean run cladograms to network mode
	 */
	public boolean getRunCtP() {
		return this.model.getRunCtP();
	}

	/**
	 *	@return	int nchar
	 */
	public int getNChar() {
		return this.model.getNChar();
	}

	/**
	 *	@return	int core number
	 */
	public int getCores() {
		return this.model.getCores();
	}

	/**
	 *	@return	int personal use core number (limit personal use mode)
	 */
	public int getPersonalUseCores() {
		return this.model.getPersonalUseCores();
	}


	/**
	 *	@return	String the character defining the end of line of the parameter file
	 */
	public String getNewLine() {
		return this.model.getNewLine();
	}


	/**
	 *	@return	int number of cores available on the user computer
	 */
	public int getCoresAvailable() {
		return this.model.getCoresAvailable();
	}

	/**
	 *	@return	int autsoavepath's type
	 */
	public int getAutoSave() {
		return this.model.getAutoSave();
	}

	/**
	 *	@return	int number of networks to generate
	 */
	public int getNetworksToGenerate() {
		return this.model.getNetworksToGenerate();
	}

	/**
	 *	@return	String output path
	 */
	public String getOutput() {
		return this.model.getSavefilePath();
	}

	/**
	 *	@return	int number of optimisation step for the networks
	 */
	public int getNetworkSteps() {
		return this.model.getNetworkSteps();
	}

	/**
	 *	@return	boolean open phylograms as phylograms (else big cladograms)
	 */
	public boolean openPhylogramsAsPhylograms() {
		return this.openPhylogramsAsPhylograms;
	}

	/**
	 *	@return	int number of merging steps
	 */
	public int getMergingSteps() {
		return this.model.getMergingSteps();
	}


	/**
	 *	@param autoRunCtP
	 *	Set the mode to autorun cladograms to network algorithm
	 */
	public void setAutoRunCPN(boolean b) {
		this.autoRunCtP = b;
	}

	/**
	 *	@param autoRunCombine
	 *	Set the mode to autorun combine trees algorithm
	 */
	public void setAutoRunCombineTrees(boolean b) {
		this.autoRunCombineTrees = b;
	}

	/**
	 *	@param runState
	 *	RunState is used to modify the autorun mode defined by the user.
	 */
	public void setRunState(boolean b) {
		this.runState = b;
	}


	/**
	 *	@param waiting
	 *	Waiting makes the model run in the calling thread and file reading block until the SwingWorker is done.
	 */
	public void setWaiting(boolean b) {
		this.waiting = b;
	}

	/**
	 *	@param runCtp
	 *	Set the mode to run cladograms to network algorithm
	 */
	public void setRunCtP(boolean b) {
		this.model.setRunCtP(b);
	}

	/**
	 *	@param filePath
	 *	Set the path for the file to open
	 */
	public abstract void setFilePath(String filePath);

	/**
	 * 	@param filePath
	 * 	@param type
	 * 	Open a file using the type and path given in parameter.
	 * 	Currently compatible type : Sequences, Cladograms, Phylograms
	 */
	public abstract void openFile(String filePath, int type);

	/**
	 * 	@param filePath
	 * 	Set the path for the file to open, while disabling the command line verbose output.
	 */
	public abstract void setFilePathNoVerbose(String filePath);
	/**
	 * 	@param filePath
	 * 	@param type
	 * 	Read a file using the type and path given in parameter.
	 * 	Compatible type : Sequences, Cladograms, Phylograms
	 */
	public abstract void readFile(String filePath, int type);

	/**
	 * 	@param dirPath
	 *	Sets the path for the saving/building file
	 */
	public abstract void setPreferredOutput(String dirPath);

	/**
	 * 	@param savingPath
	 * 	Sets savingPath
	 */
	public abstract void setSavePath(String savingPath);

	/**
	 * 	@param savePath
	 * 	@param currentType Type of file to save (Phylogram, network, cluster...)
	 * 	Save the given data type to the path
	 */
	public abstract void saveInPath(String savePath, int currentType);

	/**
	 * 	Save the current parameters as the default parameter file.
	 * 	The generated save state can be used directly in the program so the user can reproduce the same result with the same input
	 */
	public abstract void setSaveStatePath();

	/**
	 * 	Reset the model for the sequences
	 */
	public abstract void resetSequences();

	/**
	 * 	Reset the model for the cladograms
	 */
	public abstract void resetCladograms();

	/**
	 * 	Reset the model for the phylograms
	 */
	public abstract void resetPhylograms();


	/**
	 * 	@param cores
	 * 	Set the core number to use
	 */
	public abstract void setCores(int cores);

	/**
	 * 	@param cores
	 * 	Set the core number to use in personal use mode
	 */
	public abstract void setPersonalUseCores(int cores);

	/**
	 * 	@param l
	 * 	Set the character defining the end of line of the parameter file
	 */
	public void setNewLine(String l) {
		this.model.setNewLine(l);
	}

	/**
	 * 	@param b
	 * 	Set if the sequences have to be kept during the computation (used for building better networks)
	 */
	public void setKeepSeq(boolean b) {
		this.model.setKeepSeq(b);
	}
	/**
	 * 	@param b
	 * 	Set if the dot files have to be generated
	 */
	public void setKeepDot(boolean b) {
		this.model.setKeepDot(b);
	}

	/**
	 *	@param steps
	 *	Set the maximal number of social phases for merging + unidirection algorithms
	 */
	public void setMergingSteps(int steps) {
		this.model.setMergingSteps(steps);
	}

	/**
	 *	@param b
	 *	Set whether the cycles have to be reduced or not
	 */
	public void setReduceCycles(boolean b) {
		this.model.setReduceCycles(b);
	}


	/**
	 *	@param i
	 *	Set the type of auto saving to use
	 */
	public void setAutoSave(int i) {
		this.model.setAutoSave(i);
	}

	/**
	 *	@param networks
	 */
	public void setNetworksToGenerate(int networks) {
		this.model.setNetworksToGenerate(networks);
	}



	/**
	 *	print the given message
	 */
	public void print(String string) {
		this.model.newMessage(string);
	}


	/**
	 *	check if it is possible to generate cladograms and run the algorithm
	 */
	public abstract boolean isRunnableCPN();
	/**
	 *	check if it is possible to run combine trees with the current input
	 */
	public abstract boolean isRunnableCombineTrees();


	/**
	 * Main control function
	 * 
	 * Defines which parts of the program have to be run depending on the current user's choices.
	 */
	public abstract void control();



	/**
	 *	@param b
	 *	Change the type of display phylgrams using the given boolean
	 */
	public void openPhylogramsAsPhylograms(boolean b) {
		openPhylogramsAsPhylograms = b;
		if (b) {
			model.newMessage("Phylograms are loaded as phylograms.");
		}else {
			model.newMessage("Phylograms are loaded as cladograms.");
		}
		// Observers are told about the new loading mode after the flag and the message are set.
		this.model.notifyObserverReadPhylogramsAS();
	}


	/**
	 *	Reset all the file types in the model. Make a call to the logic reset()
	 *	Used to place the attributes back to their initial values.
	 */
	public void reset() {
		// The controller flag is cleared and each file type is reset through the subclass hooks
		// before the model's own reset.
		this.runState = false;
		this.resetSequences();
		this.resetCladograms();
		this.resetPhylograms();
		this.model.reset();
	}



	/**
	 *	@param filePath
	 *	@return	boolean is the path a readable file ?
	 */
	abstract protected boolean isValidFile(String filePath);

	/**
	 *	@param dirPath
	 *	@return	boolean is the path a directory ?
	 */
	abstract protected boolean isValidDirectory(String dirPath);


	/**
	 * The executor runs each queued model run on one worker thread, in the order it was submitted.
	 * Waiting mode skips the queue and runs on the caller's thread, so it returns only when the
	 * run has finished.
	 */
	public synchronized void run() {
		if (this.waiting) {
			this.model.run();
		}else {
			//each run keeps the algorithm asked when it was started, and starts after the previous one
			final boolean runCtP = this.model.getRunCtP();
			this.runs.execute(new Runnable() {
				public void run() {
					// Holding the model's lock makes the flag restore and the run one step for any
					// code that also locks the model, so another thread cannot flip runCtP in
					// between.
					synchronized (model) {
						model.setRunCtP(runCtP);
						model.run();
					}
				}
			});
		}
	}

	/**
	 *	Remove the default parameters
	 */
	public abstract void removeDefaultParam();

}
