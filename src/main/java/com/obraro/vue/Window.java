/*
 * Builds the main Swing window of the cladograms-to-phylograms-to-network tool and acts as its
 * view: menus, buttons and dialogs pass user choices to an AbstractControler, and the controller
 * pushes state back through the Observer callbacks. The constructor seeds the controller with the
 * core count and line separator. initComposant then creates the menus, progress bars and parameter
 * panels, wires the listeners and lays everything out in one GridBagLayout. Most update methods
 * wrap their work in a Runnable that runs inline on the event dispatch thread and is queued with
 * invokeLater from any other thread. Standard output and error are redirected into the console
 * text area.
 */
package com.obraro.vue;

import com.obraro.Dialogues;
import com.obraro.controler.AbstractControler;
import com.obraro.observer.Observer;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.obraro.Main;

/**
 * Each overridden update method is an Observer callback that the controller calls to mirror its
 * state in the checkboxes, menus, progress bars and labels.
 */
public class Window extends JFrame implements Observer {
	// Attributes

	private JMenuBar menuBar = new JMenuBar();

	/**
	 * Both run items start disabled. updateStateButton_CtP and updateStateButton_CombineTrees
	 * enable them together with the matching main buttons.
	 */
	private JMenu menuAnalysis = new JMenu("Analysis");
	private JMenuItem menuItemCtP = new JMenuItem("Produce phylograms");
	private JMenuItem menuItemCombineTrees = new JMenuItem("Produce Network");
	private JMenuItem menuItemQuit = new JMenuItem("Quit");

	/**
	 * New items first clear the matching data through the controller and then open a file picker.
	 * The type codes passed to openFileDialog are 0 for file, 1 for sequences, 2 for cladograms
	 * and 3 for phylograms.
	 */
	private JMenu menuNew = new JMenu("New");
	private JMenuItem menuItemNewFile = new JMenuItem("File");
	private JMenuItem menuItemNewSequences = new JMenuItem("Sequences");
	private JMenuItem menuItemNewCladograms = new JMenuItem("Cladograms");
	private JMenuItem menuItemNewPhylograms = new JMenuItem("Phylograms");

	/**
	 * Add items open a file picker with the same type codes as New but clear nothing, so the
	 * loaded file adds to the data already held.
	 */
	private JMenu menuAdd = new JMenu("Add");
	private JMenuItem menuItemAddFile = new JMenuItem("File");
	private JMenuItem menuItemAddSequences = new JMenuItem("Sequences");
	private JMenuItem menuItemAddCladograms = new JMenuItem("Cladograms");
	private JMenuItem menuItemAddPhylograms = new JMenuItem("Phylograms");

	/**
	 * Clear items call the reset methods, which delegate straight to the controller.
	 */
	private JMenu menuReset = new JMenu("Clear");
	private JMenuItem menuItemResetAll = new JMenuItem("Everything");
	private JMenuItem menuItemResetSequences = new JMenuItem("Sequences");
	private JMenuItem menuItemResetCladograms = new JMenuItem("Cladograms");
	private JMenuItem menuItemResetPhylograms = new JMenuItem("Phylograms");

	private JMenu menuSave = new JMenu("Save");
	private JMenuItem menuItemSaveState = new JMenuItem("Current state");
	private JMenuItem menuItemSavePhylogramsAs = new JMenuItem(
			"Phylograms as");
	private JMenuItem menuItemSaveNetworksAs = new JMenuItem(
			"Networks as");
	/**
	 * The three radio items below map to the auto-save modes passed to controler.setAutoSave: 0
	 * for None, 1 for Selected folder, 2 for Input folder. updateAutoSave uses the same numbering
	 * to sync the selection back.
	 */
	private JMenu menuItemMenuAutoSave = new JMenu("Automatically in");
	private JRadioButtonMenuItem menuItemMenuSaveNoneFolder = new JRadioButtonMenuItem(
			"None");
	private JRadioButtonMenuItem menuItemMenuSaveChoosedFolder = new JRadioButtonMenuItem(
			"Selected folder");
	private JRadioButtonMenuItem menuItemMenuSaveInputFolder = new JRadioButtonMenuItem(
			"Input folder");

	private JMenu menuParameters = new JMenu("Parameters");
	private JMenuItem menuItemNetworksToGenerate = new JMenuItem(
			"Number of networks to generate");
	/**
	 * The two radio items pass true (Phylograms) or false (Cladograms) to
	 * controler.openPhylogramsAsPhylograms. updateReadPhylogramsAS mirrors the controller's value
	 * back.
	 */
	private JMenu menuItemMenuOpenPhylograms = new JMenu(
			"Read phylograms as");
	private JRadioButtonMenuItem menuItemMenuOpenPhylogramsAsPhylograms = new JRadioButtonMenuItem(
			"Phylograms");
	private JRadioButtonMenuItem menuItemMenuOpenPhylogramsAsCladograms = new JRadioButtonMenuItem(
			"Cladograms");
	/**
	 * The menu text built here is replaced by updateCoresEDT once the controller holds the core
	 * count.
	 */
	private JMenuItem menuItemAvCores = new JMenuItem(Dialogues.SET(
			"Availables cores : {0}", new String[] { "" }));
	/**
	 * The menu text built here is replaced by updateLineBreak with the controller's current
	 * separator.
	 */
	private JMenuItem menuItemLineBreak = new JMenuItem(Dialogues.SET(
			"New line type : {0}", new String[] { "" }));
	private JCheckBoxMenuItem menuItemCheckAutoRunCtP = new JCheckBoxMenuItem(
			"Run CPN ASAP");
	private JCheckBoxMenuItem menuItemCheckAutoRunCombineTrees = new JCheckBoxMenuItem(
			"Run CombineTrees ASAP");
	private JCheckBoxMenuItem menuItemCheckSeqInOutput = new JCheckBoxMenuItem(
			"Output with sequences in file");
	private JCheckBoxMenuItem menuItemCheckDotInOutput = new JCheckBoxMenuItem(
			"Output phylograms as .dot");

	private JCheckBoxMenuItem menuItemCheckReduceCycles = new JCheckBoxMenuItem(
			"Reduce cycles");
	private JMenuItem menuItemRemoveDefaultParam = new JMenuItem(
			"Reset CPN launch");

	private JMenu menuAbout = new JMenu("About");
	private JMenuItem menuItemAbout = new JMenuItem("CPN");

	private static final long serialVersionUID = 42L;
	/**
	 * Each box holds a title label at index 0 and a vertical strut at index 1. From index 2 on
	 * comes one JLabel per entry of the matching parametersLabels array, and the updateParameters
	 * methods address these labels by that position.
	 */
	Box parameters_CPN = Box.createVerticalBox();
	Box parameters_CombineTrees = Box.createVerticalBox();

	/**
	 * Label prefixes in display order. Entry i of the list given to updateParameters_CtP is
	 * appended to prefix i, so the controller's value order must match this order.
	 */
	String[] parametersLabels_CtP = { "Number of taxa : ",
			"Number of characters : ", "Number of cladograms : ",
			"Tree length : " };
	/**
	 * Entry i of the list given to updateParameters_CombineTrees is appended to prefix i. The list
	 * must not hold more than these four entries, or both the prefix lookup and getComponent(i +
	 * 2) go out of range.
	 */
	String[] parametersLabels_CombineTrees = { "Number of phylograms : ",
			"Number of mutations : ", "Number of connections : ",
			"Number of union nodes : " };

	/**
	 * Holds one bar per core and is rebuilt by updateCoresEDT. The position in this list is the
	 * worker number that updateBarCharacters uses.
	 */
	private ArrayList<JProgressBar> listOfProgressBarsCharacters = new ArrayList<JProgressBar>();
	/**
	 * Each bar starts with range 0 to 0 and gets its range and "val / max" text through
	 * updateProgressBar.
	 */
	private JProgressBar progressBarCladograms = new JProgressBar(), progressBarNetworksGenerated = new JProgressBar(), progressBarNetworkStep = new JProgressBar();

	/**
	 * These checkboxes are disabled so the user cannot toggle them. The controller sets them to
	 * show which inputs are loaded, and they decide whether the run buttons are enabled.
	 */
	private JCheckBox checkBoxCladograms = new JCheckBox("Cladograms"), checkBoxSequences = new JCheckBox(
			"Sequences");
	private JCheckBox checkBoxPhylograms = new JCheckBox("Phylograms");
	private JButton mainButton_CPN = new JButton("Produce Phylograms"), mainButton_CombineTrees = new JButton(
			"Produce Network");

	private JLabel labelProgressBarCharacters = new JLabel(
			"Characters analyzed"), labelProgressBarCladograms = new JLabel(
			"Cladograms analyzed"), labelProgressBarNetworksGenerated = new JLabel(
			"Networks built"), labelProgressBarNetworkStep = new JLabel(
			"Network building step");
	/**
	 * updateTitleStatut replaces this initial text.
	 */
	private JLabel labelGlobalStatus = new JLabel(
			"Cladograms and Sequences missing");

	/**
	 * After initComposant swaps System.out and System.err, everything printed to them lands here.
	 */
	private JTextArea textAreaConsole = new JTextArea();
	private JScrollPane scrollPaneConsole = new JScrollPane(textAreaConsole);

	private JPanel container_MainPanel = new JPanel();
	private JPanel panelProgressBarsCharacters = new JPanel();

	/**
	 * Holds the data and settings. The window reads values from it and writes every user choice to
	 * it.
	 */
	private AbstractControler controler;

	public Window(AbstractControler controler) {
		super();
		this.controler = controler;
		this.setTitle("Cladograms-Phylograms-Network");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Core count starts at the JVM's available processor count. This has to happen before
		// initComposant, because updateCores there reads it to build the per-core bars.
		this.controler.setCores(Runtime.getRuntime().availableProcessors());
		// Adds one to whatever personal-use core count the controller already holds.
		this.controler.setPersonalUseCores(this.controler
				.getPersonalUseCores() + 1);
		// Set before initComposant so the line-break menu item shows this separator when it is
		// first built.
		this.controler.setNewLine(Dialogues.NEW_LINE);

		// The controller field must already be assigned here, because initComposant reads the
		// network counts and core count from it while setting up the bars.
		this.initComposant();
		this.setContentPane(container_MainPanel);

		// pack sizes the frame from the components' preferred sizes; setLocationRelativeTo(null)
		// then centres it on screen.
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		this.setIconImage(new ImageIcon(this.getClass().getResource(
				"/CPN_ICON2.png")).getImage());
		// Runs controler.reset() as the last construction step, after every component and listener
		// exists.
		this.reset();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// ////////////// INIT COMPOSANT ////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////

	private void initComposant() {

		// If "DS-digital" is not installed, java.awt.Font falls back to a default font, so the
		// layout still works with different glyphs.
		Font commonFont = new Font("DS-digital", Font.BOLD, 14);
		Font parametersFont = new Font("DS-digital", Font.ITALIC, 12);
		Font statusFont = new Font("DS-digital", Font.BOLD, 18);
		labelProgressBarCharacters.setFont(commonFont);
		labelProgressBarCharacters.setHorizontalAlignment(SwingConstants.CENTER);
		labelProgressBarCladograms.setFont(commonFont);
		labelProgressBarCladograms.setHorizontalAlignment(SwingConstants.CENTER);

		labelProgressBarNetworksGenerated.setFont(commonFont);
		labelProgressBarNetworksGenerated
				.setHorizontalAlignment(SwingConstants.CENTER);

		labelProgressBarNetworkStep.setFont(commonFont);
		labelProgressBarNetworkStep.setHorizontalAlignment(SwingConstants.CENTER);

		labelGlobalStatus.setFont(statusFont);
		labelGlobalStatus.setHorizontalAlignment(SwingConstants.CENTER);
		// Fixed 400x40 preferred size, so longer or shorter status texts do not resize the grid.
		labelGlobalStatus.setPreferredSize(new Dimension(400, 40));

		JLabel labelParamCPN = new JLabel("Cladograms to Phylograms");
		parameters_CPN.add(labelParamCPN);
		// Component 0 is the title label added on the line above.
		parameters_CPN.getComponent(0).setFont(commonFont);
		// The strut sits at index 1, which is why parameter labels are later reached with an
		// offset of 2.
		parameters_CPN.add(Box.createVerticalStrut(10));
		// Each label initially shows only its prefix until updateParameters_CtP appends a value.
		for (int i = 0; i < parametersLabels_CtP.length; i++) {
			JLabel param = new JLabel(parametersLabels_CtP[i]);
			param.setFont(parametersFont);
			parameters_CPN.add(param);
		}

		JLabel labelParamCombineTrees = new JLabel("Phylograms to Network");
		parameters_CombineTrees.add(labelParamCombineTrees);
		parameters_CombineTrees.getComponent(0).setFont(commonFont);
		parameters_CombineTrees.add(Box.createVerticalStrut(10));
		for (int i = 0; i < parametersLabels_CombineTrees.length; i++) {
			JLabel param = new JLabel(parametersLabels_CombineTrees[i]);
			param.setFont(parametersFont);
			parameters_CombineTrees.add(param);
		}

		this.menuAnalysis.add(menuItemCtP);
		// Stays disabled until updateStateButton_CtP sees both sequences and cladograms loaded and
		// no run active.
		this.menuItemCtP.setEnabled(false);
		this.menuAnalysis.addSeparator();
		this.menuAnalysis.add(menuItemCombineTrees);
		this.menuItemCombineTrees.setEnabled(false);
		this.menuAnalysis.addSeparator();
		this.menuAnalysis.add(menuItemQuit);
		// The platform menu shortcut key (Ctrl or Command) plus Q quits.
		this.menuItemQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		this.menuNew.add(menuItemNewFile);
		// Shortcuts follow one scheme: New uses shortcut+Shift, Add uses the shortcut alone, Clear
		// uses shortcut+Alt, each with F, S, C or P for file, sequences, cladograms or phylograms.
		// The masks are separate bits, so adding them equals OR-ing them.
		this.menuItemNewFile.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()
						+ InputEvent.SHIFT_DOWN_MASK));
		this.menuNew.addSeparator();
		this.menuNew.add(menuItemNewSequences);
		this.menuItemNewSequences.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK));
		this.menuNew.add(menuItemNewCladograms);
		this.menuItemNewCladograms.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_C, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK));
		this.menuNew.add(menuItemNewPhylograms);
		this.menuItemNewPhylograms.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_P, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK));

		this.menuAdd.add(menuItemAddFile);
		this.menuItemAddFile.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()));
		this.menuAdd.addSeparator();
		this.menuAdd.add(menuItemAddSequences);
		this.menuItemAddSequences.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()));
		this.menuAdd.add(menuItemAddCladograms);
		this.menuItemAddCladograms.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_C, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()));
		this.menuAdd.add(menuItemAddPhylograms);
		this.menuItemAddPhylograms
				.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		this.menuReset.add(menuItemResetAll);
		this.menuItemResetAll.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()
						+ InputEvent.ALT_DOWN_MASK));
		this.menuReset.addSeparator();
		this.menuReset.add(menuItemResetSequences);
		this.menuItemResetSequences.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()
						+ InputEvent.ALT_DOWN_MASK));
		this.menuReset.add(menuItemResetCladograms);
		this.menuItemResetCladograms.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_C, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()
						+ InputEvent.ALT_DOWN_MASK));
		this.menuReset.add(menuItemResetPhylograms);
		this.menuItemResetPhylograms.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_P, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()
						+ InputEvent.ALT_DOWN_MASK));

		this.menuSave.add(menuItemSaveState);
		this.menuSave.addSeparator();
		this.menuSave.add(menuItemSavePhylogramsAs);
		this.menuSave.add(menuItemSaveNetworksAs);
		this.menuSave.addSeparator();
		// The group keeps exactly one auto-save radio item selected.
		ButtonGroup autoSaveButtonGroup = new ButtonGroup();
		autoSaveButtonGroup.add(menuItemMenuSaveNoneFolder);
		autoSaveButtonGroup.add(menuItemMenuSaveChoosedFolder);
		autoSaveButtonGroup.add(menuItemMenuSaveInputFolder);
		menuItemMenuAutoSave.add(menuItemMenuSaveNoneFolder);
		menuItemMenuAutoSave.add(menuItemMenuSaveChoosedFolder);
		menuItemMenuAutoSave.add(menuItemMenuSaveInputFolder);
		// Input folder (mode 2) is preselected in the view. Later changes from the controller
		// arrive through updateAutoSave.
		menuItemMenuSaveInputFolder.setSelected(true);
		this.menuSave.add(menuItemMenuAutoSave);

		this.menuParameters.add(menuItemNetworksToGenerate);
		this.menuItemNetworksToGenerate.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_G, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()));
		this.menuParameters.addSeparator();
		ButtonGroup openPhylogramsAs = new ButtonGroup();
		openPhylogramsAs.add(menuItemMenuOpenPhylogramsAsPhylograms);
		openPhylogramsAs.add(menuItemMenuOpenPhylogramsAsCladograms);
		menuItemMenuOpenPhylograms.add(menuItemMenuOpenPhylogramsAsPhylograms);
		menuItemMenuOpenPhylograms.add(menuItemMenuOpenPhylogramsAsCladograms);
		// Phylograms is preselected. updateReadPhylogramsAS overwrites this with the controller's
		// value.
		menuItemMenuOpenPhylogramsAsPhylograms.setSelected(true);
		this.menuParameters.add(menuItemMenuOpenPhylograms);
		this.menuParameters.addSeparator();
		this.menuParameters.add(menuItemAvCores);
		this.menuParameters.add(menuItemLineBreak);
		this.menuParameters.addSeparator();
		this.menuParameters.add(menuItemCheckSeqInOutput);
		this.menuParameters.add(menuItemCheckDotInOutput);
		this.menuParameters.addSeparator();
		this.menuParameters.add(menuItemCheckReduceCycles);
		this.menuParameters.addSeparator();
		this.menuParameters.add(menuItemRemoveDefaultParam);
		this.menuItemCheckAutoRunCtP.setEnabled(false);
		this.menuItemCheckAutoRunCombineTrees.setEnabled(false);

		this.menuAbout.add(menuItemAbout);

		menuBar.add(menuAnalysis);
		menuBar.add(menuNew);
		menuBar.add(menuAdd);
		menuBar.add(menuReset);
		menuBar.add(menuSave);
		menuBar.add(menuParameters);
		menuBar.add(menuAbout);
		// Sets a 700x20 preferred size, which sets the minimum width the packed frame reserves for
		// the menu bar.
		menuBar.setPreferredSize(new Dimension(700, 20));

		this.setJMenuBar(menuBar);

		// CONSOLE
		boolean showLogsInTerminal = true;
		showLogsInTerminal = false;
		if (!showLogsInTerminal) {
			// From here on, every print to System.out or System.err, from any thread, goes through
			// TextAreaOutputStream into textAreaConsole instead of the terminal.
			TextAreaOutputStream myTextAreaOutputStream = new TextAreaOutputStream(
					textAreaConsole);
			PrintStream myPrintStream = new PrintStream(
					myTextAreaOutputStream);

			// re-assigns standard output stream and error output stream
			System.setOut(myPrintStream);
			System.setErr(myPrintStream);
		}

		// END CONSOLE
		scrollPaneConsole.setPreferredSize(new Dimension(400, 200));
		progressBarCladograms.setPreferredSize(new Dimension(400, 20));
		progressBarCladograms.setMinimum(0);
		// With minimum and maximum both 0, the following update call shows "0 / 0" until the
		// controller reports real counts.
		progressBarCladograms.setMaximum(0);
		this.updateProgressBarCladograms(0, 0);
		progressBarCladograms.setStringPainted(true);
		
		progressBarNetworksGenerated.setPreferredSize(new Dimension(200, 20));
		progressBarNetworksGenerated.setMinimum(0);
		progressBarNetworksGenerated.setMaximum(0);
		// The networks bar starts at 0 out of the controller's current networks-to-generate count.
		this.updateProgressBarNetworksGenerated(0, controler.getNetworksToGenerate());
		progressBarNetworksGenerated.setStringPainted(true);
		
		progressBarNetworkStep.setPreferredSize(new Dimension(200, 20));
		progressBarNetworkStep.setMinimum(0);
		progressBarNetworkStep.setMaximum(0);
		// The step bar starts at 0 out of the controller's network step count.
		this.updateProgressBarNetworkStep(0, controler.getNetworkSteps());
		progressBarNetworkStep.setStringPainted(true);

		// Disabled so that only controller callbacks change these checkboxes.
		checkBoxCladograms.setEnabled(false);
		checkBoxCladograms.setPreferredSize(new Dimension(150, 20));
		checkBoxCladograms.setSelected(false);

		checkBoxSequences.setEnabled(false);
		checkBoxSequences.setPreferredSize(new Dimension(150, 20));
		checkBoxSequences.setSelected(false);

		checkBoxPhylograms.setEnabled(false);
		checkBoxPhylograms.setPreferredSize(new Dimension(150, 20));
		checkBoxPhylograms.setSelected(false);
		
		mainButton_CPN.setEnabled(false);
		mainButton_CPN.setPreferredSize(new Dimension(300, 40));
		mainButton_CPN.setFont(statusFont);
		
		mainButton_CombineTrees.setEnabled(false);
		mainButton_CombineTrees.setPreferredSize(new Dimension(300, 40));
		mainButton_CombineTrees.setFont(statusFont);

		// This panel stays empty until updateCoresEDT fills it with one bar per core.
		panelProgressBarsCharacters.setLayout(new GridBagLayout());

		// These build the per-core bars and the two parameter menu labels from the values the
		// constructor stored in the controller.
		updateCores();
		updateLineBreak();

		// //////// INIT LISTENERS ////////

		menuItemCtP.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same path as the main Produce Phylograms button.
				run_CtP();

			}
		});
		
		menuItemCombineTrees.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				run_CombineTrees();

			}
		});

		menuItemQuit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Ends the JVM with status 0 at once, without any controller call.
				System.exit(0);
			}
		});

		menuItemNewFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// New > File clears sequences, cladograms and phylograms, then opens a picker with
				// type 0.
				resetSequences();
				resetCladograms();
				resetPhylograms();
				resetGui();
				openFileDialog("Select a new file :",
						0, FileDialog.LOAD);
			}
		});
		menuItemNewSequences.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears only the sequences before picking a new file of type 1.
				resetSequences();
				openFileDialog("Select a new file :",
						1, FileDialog.LOAD);
			}
		});
		menuItemNewCladograms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears only the cladograms before picking a type 2 file.
				resetCladograms();
				openFileDialog("Select a new file :",
						2, FileDialog.LOAD);
			}
		});
		menuItemNewPhylograms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears only the phylograms before picking a type 3 file.
				resetPhylograms();
				openFileDialog("Select a new file :",
						3, FileDialog.LOAD);
			}
		});
		menuItemAddFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Add keeps the existing data and opens a picker with type 0.
				openFileDialog("Select a new file :",
						0, FileDialog.LOAD);
			}
		});
		menuItemAddSequences.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFileDialog("Select a new file :",
						1, FileDialog.LOAD);
			}
		});
		menuItemAddCladograms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFileDialog("Select a new file :",
						2, FileDialog.LOAD);
			}
		});
		menuItemAddPhylograms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFileDialog("Select a new file :",
						3, FileDialog.LOAD);
			}
		});

		menuItemResetAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears all three data sets in the same order as New > File, but opens no picker.
				resetSequences();
				resetCladograms();
				resetPhylograms();
				resetGui();
			}
		});
		menuItemResetSequences.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resetSequences();
			}
		});
		menuItemResetCladograms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resetCladograms();
			}
		});
		menuItemResetPhylograms.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resetPhylograms();
			}
		});

		menuItemSaveState.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The controller handles saving the current state; the window shows no dialog of
				// its own.
				controler.setSaveStatePath();
			}
		});

		menuItemSavePhylogramsAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A native save dialog; it is modal, so setVisible returns only after the user
				// chooses or cancels.
				FileDialog fd = new FileDialog(Window.this,
						"Save file as : ", FileDialog.SAVE);
				fd.setVisible(true);
				// Built before the cancel check. When the user cancels, getFile() returns null and
				// this string is never used.
				String fileName = fd.getDirectory() + fd.getFile();
				if (fd.getFile() == null) {
					controler.print("Choice cancelled.");
				} else {
					// Type 3 selects phylogram output in controler.saveInPath.
					controler.saveInPath(fileName, 3);
				}
			}
		});

		menuItemSaveNetworksAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileDialog fd = new FileDialog(Window.this,
						"Save file as : ", FileDialog.SAVE);
				fd.setVisible(true);
				String fileName = fd.getDirectory() + fd.getFile();
				if (fd.getFile() == null) {
					controler.print("Choice cancelled.");
				} else {
					// Type 4 selects network output in controler.saveInPath.
					controler.saveInPath(fileName, 4);
				}
			}
		});

		menuItemMenuSaveNoneFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Mode 0 turns automatic saving off.
				controler.setAutoSave(0);

			}
		});

		menuItemMenuSaveChoosedFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A LOAD dialog serves as a folder picker: the user selects any file, and only its
				// directory is kept as the output folder.
				FileDialog fd = new FileDialog(Window.this,
						"Save all files in the same folder as this file : ",
						FileDialog.LOAD);

				fd.setVisible(true);
				String fileName = fd.getDirectory();
				// The ButtonGroup has already moved the selection to this item, so on cancel
				// updateAutoSave puts it back on the controller's current mode.
				if (fd.getFile() == null) {
					controler.print("Choice cancelled.");
					updateAutoSave(controler.getAutoSave());
				} else {

					// The folder is stored before switching to mode 1, so the mode never applies
					// without a folder set by this dialog.
					controler.setPreferredOutput(fileName);

					controler.setAutoSave(1);
				}
			}
		});

		menuItemMenuSaveInputFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Mode 2 saves automatically in the folder of the input file.
				controler.setAutoSave(2);

			}
		});

		menuItemNetworksToGenerate.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				ImageIcon icon = new ImageIcon(
						Main.class.getResource("/NetworksToGenerate.png"));
				// showInputDialog returns null when the user cancels and otherwise returns the
				// typed text.
				String networksToGenerate = (String) JOptionPane
						.showInputDialog(
								null,
								Dialogues.GUI_WINDOW_NETWORKS_TO_GENERATE,
								"Number of neworks to generate",
								JOptionPane.INFORMATION_MESSAGE, icon, null, null);
				int networks = 0;
				if (networksToGenerate == null) {
					controler.print("Choice cancelled.");
				} else {
					try {
						// Integer.valueOf rejects blank or non-numeric text such as "ten" or
						// "3.5", and the current value is then written back unchanged. Zero or
						// negative numbers parse and are passed on as typed.
						networks = Integer.valueOf(networksToGenerate);
					} catch (NumberFormatException ex) {
						networks = controler.getNetworksToGenerate();
					}
					controler.setNetworksToGenerate(networks);
				}
			}
		});

		menuItemMenuOpenPhylogramsAsPhylograms
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Passes true so that phylogram files are read as phylograms.
						controler.openPhylogramsAsPhylograms(true);
					}
				});
		menuItemMenuOpenPhylogramsAsCladograms
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Passes false so that phylogram files are read as cladograms.
						controler.openPhylogramsAsPhylograms(false);
					}
				});

		menuItemAvCores.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				ImageIcon icon = new ImageIcon(
						Main.class.getResource("/CPU.png"));
				// The prompt shows the controller's current core count through Dialogues.SET.
				String coresS = (String) JOptionPane
						.showInputDialog(null, Dialogues.SET(
								Dialogues.GUI_FRAME_CORES,
								new String[] { String.valueOf(controler
										.getCoresAvailable()) }),
								"Availables cores",
								JOptionPane.INFORMATION_MESSAGE, icon, null, null);
				int cores = 0;
				if (coresS == null) {
					controler.print("Choice cancelled.");
				} else {
					try {
						cores = Integer.valueOf(coresS);
					} catch (NumberFormatException ex) {
						// On unparsable text the current count is kept.
						cores = controler.getCoresAvailable();
					}
					controler.setCores(cores);
					// Rebuilds the per-core bar grid and the menu label to match the new count.
					updateCores();
				}
			}
		});
		menuItemLineBreak.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String[] typeString = { "Linux", "Mac", "Windows" };
				int selected = 0;
				// Maps the stored separator to a choice index: "\n" gives 0 (Linux), "\r" gives 1
				// (Mac), "\r\n" gives 2 (Windows).
				if (controler.getNewLine().equals("\n")) { // UNIX
					selected = 0;
				} else if (controler.getNewLine().equals("\r")) { // MAC
					selected = 1;
				} else if (controler.getNewLine().equals("\r\n")) { // WIN
					// For any other separator the index stays 0, so Linux is preselected.
					selected = 2;
				}
				String selectedType = (String) JOptionPane.showInputDialog(
						null,
						"Choose a specific end of line for the output file.",
						"Select the end of line type",
						JOptionPane.INFORMATION_MESSAGE, null, typeString,
						typeString[selected]);
				if (selectedType == null) {
					controler.print("Choice cancelled.");
				} else {
					// Only a choice that differs from the preselected one calls setNewLine.
					// Picking the same type leaves the controller untouched.
					if (!selectedType.equals(typeString[selected])) {
						String l = "";
						if (selectedType.equals("Linux"))
							l = "\n";
						else if (selectedType.equals("Mac"))
							l = "\r";
						else if (selectedType.equals("Windows"))
							l = "\r\n";
						controler.setNewLine(l);
					}
				}
				// Runs after a cancel too, so the menu label always reflects the controller's
				// value.
				updateLineBreak();
			}
		});

		menuItemCheckSeqInOutput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the checkbox state after the click has already toggled it.
				controler.setKeepSeq(menuItemCheckSeqInOutput.isSelected());
			}
		});

		menuItemCheckDotInOutput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the checkbox state after the click has already toggled it.
				controler.setKeepDot(menuItemCheckDotInOutput.isSelected());
			}
		});
		
		menuItemCheckReduceCycles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Sends the checkbox state after the click has already toggled it.
				controler.setReduceCycles(menuItemCheckReduceCycles.isSelected());
			}
		});

		menuItemCheckAutoRunCtP.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends this checkbox's state to the controller's auto-run flag for the
				// cladograms-to-phylograms step.
				controler.setAutoRunCPN(menuItemCheckAutoRunCtP.isSelected());
			}
		});
		
		menuItemCheckAutoRunCombineTrees.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				controler.setAutoRunCombineTrees(menuItemCheckAutoRunCtP.isSelected());
			}
		});

		menuItemRemoveDefaultParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Delegates to controler.removeDefaultParam; the window changes nothing itself.
				controler.removeDefaultParam();
			}
		});

		menuItemAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ImageIcon icon = new ImageIcon(
						Main.class.getResource("/CPN_ICON.png"));
				// A modal message with the about text and an icon from the classpath root.
				JOptionPane.showMessageDialog(null,
						Dialogues.ABOUT_REPRESENTATION,
						Dialogues.SET("About {0}",
								new String[] { "Cladograms-Phylograms-Network" }),
						JOptionPane.INFORMATION_MESSAGE, icon);
			}
		});

		mainButton_CPN.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same path as the Analysis > Produce phylograms menu item.
				run_CtP();
			}
		});

		mainButton_CombineTrees.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same path as the Analysis > Produce Network menu item.
				run_CombineTrees();
			}
		});

		// ////////// ASSEMBLE COMPOSANT ////////////
		container_MainPanel.setLayout(new GridBagLayout());
		// Columns 0–1 on the left hold the progress labels and bars, the status label and the
		// console. Column 2 onward on the right holds the parameter boxes, checkboxes and the two
		// main buttons. A single gbc is reused, so any field not reset for a component keeps the
		// previous component's value.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(15, 15, 0, 5);
		gbc.weightx = 1;
		gbc.weighty = 0;
		container_MainPanel.add(labelProgressBarCharacters, gbc);

		gbc.gridx = 2;
		gbc.gridy = 0;
		// parameters_CPN spans rows 0 to 3 beside the character bars.
		gbc.gridheight = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(15, 5, 5, 15);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(parameters_CPN, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 2;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 15, 5, 5);
		gbc.weightx = 1;
		gbc.weighty = 0;
		// Because gbc is reused, this PAGE_START anchor also applies to every component added
		// after it.
		gbc.anchor = GridBagConstraints.PAGE_START;
		container_MainPanel.add(panelProgressBarsCharacters, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 15, 0, 5);
		gbc.weightx = 1;
		gbc.weighty = 0;
		container_MainPanel.add(labelProgressBarCladograms, gbc);

		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 15, 5, 5);
		gbc.weightx = 1;
		gbc.weighty = 0;
		container_MainPanel.add(progressBarCladograms, gbc);

		// fill is not reset here, so the checkbox inherits HORIZONTAL from the bar before it.
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(checkBoxCladograms, gbc);

		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5, 5, 5, 15);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(checkBoxSequences, gbc);

		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridheight = 2;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 15, 5, 5);
		gbc.weightx = 1;
		gbc.weighty = 0;
		// The status label spans rows 5 and 6, beside mainButton_CPN.
		container_MainPanel.add(labelGlobalStatus, gbc);

		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.gridheight = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 15);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(mainButton_CPN, gbc);

		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 15, 0, 5);
		// The two network bars split the left width through equal weightx values of 0.5.
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		container_MainPanel.add(labelProgressBarNetworkStep, gbc);

		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		container_MainPanel.add(labelProgressBarNetworksGenerated, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 7;
		gbc.gridheight = 5;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		JPanel spaceCell = new JPanel();
		// Preferred height is 20 per spanned row: 5 rows give 100 pixels.
		spaceCell.setPreferredSize(new Dimension(300, 20 * gbc.gridheight));
		gbc.insets = new Insets(5, 5, 5, 15);
		gbc.weightx = 0;
		// weighty 1 lets this spacer take a share of extra vertical space, together with the
		// console.
		gbc.weighty = 1;
		container_MainPanel.add(spaceCell, gbc);

		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 15, 5, 5);
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		container_MainPanel.add(progressBarNetworkStep, gbc);

		gbc.gridx = 1;
		gbc.gridy = 8;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		container_MainPanel.add(progressBarNetworksGenerated, gbc);

		gbc.gridx = 0;
		gbc.gridy = 9;
		// The console spans rows 9 to 18, and its weighty of 1 makes it grow with the window.
		gbc.gridheight = 10;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 15, 15, 5);
		gbc.weightx = 1;
		gbc.weighty = 1;
		container_MainPanel.add(scrollPaneConsole, gbc);

		gbc.gridx = 2;
		// parameters_CombineTrees spans rows 12 to 15 on the right.
		gbc.gridy = 12;
		gbc.gridheight = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 15);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(parameters_CombineTrees, gbc);

		gbc.gridx = 2;
		gbc.gridy = 16;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(checkBoxPhylograms, gbc);
		
		gbc.gridx = 3;
		gbc.gridy = 16;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		JPanel spaceCell2 = new JPanel();
		// A single row gives a preferred height of 20 pixels.
		spaceCell2.setPreferredSize(new Dimension(150, 20 * gbc.gridheight));
		gbc.insets = new Insets(5, 5, 5, 15);
		gbc.weightx = 0;
		gbc.weighty = 0;
		container_MainPanel.add(spaceCell2, gbc);

		gbc.gridx = 2;
		gbc.gridy = 17;
		gbc.gridheight = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 15, 15);
		gbc.weightx = 0;
		gbc.weighty = 0;
		// The network button spans rows 17 and 18, the bottom-right corner.
		container_MainPanel.add(mainButton_CombineTrees, gbc);

	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// ////////////// Mettre a jour la fenetre ////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void updateCheckCladograms(boolean selected) {
		// Observer callback for the loaded state of cladograms.
		updateCheckCtP(checkBoxCladograms, selected);
	}

	@Override
	public void updateCheckSequences(boolean selected) {
		updateCheckCtP(checkBoxSequences, selected);
	}

	/**
	 * setSelected runs on the calling thread. Afterwards the Produce Phylograms enabled state is
	 * recomputed.
	 */
	public void updateCheckCtP(final JCheckBox checkBox, boolean selected) {
		checkBox.setSelected(selected);
		updateStateButton_CtP();
	}
	
	@Override
	public void updateCheckPhylograms(boolean selected) {
		updateCheckCombineTrees(checkBoxPhylograms, selected);
	}
	
	/**
	 * Sets the phylograms checkbox, then recomputes whether Produce Network is enabled.
	 */
	public void updateCheckCombineTrees(final JCheckBox checkBox, boolean selected) {
		checkBox.setSelected(selected);
		updateStateButton_CombineTrees();
	}

	@Override
	public void updateParameters_CtP(ArrayList<String> list) {
		// The Thread object below serves only as a Runnable: run() executes it inline on the event
		// thread, invokeLater queues it otherwise, and it is never started.
		class updateParameters_CtP_EDT implements Runnable {
			ArrayList<String> list;

			updateParameters_CtP_EDT(ArrayList<String> listPar) {
				this.list = listPar;
			}

			@Override
			public void run() {
				// Components 0 and 1 are the title and strut, so value i goes into component i +
				// 2. The bound is list.size() - 1, so with five values only the first four labels
				// are written and the last value is not shown. For example, list[0] = "12" gives
				// "Number of taxa : 12.".
				for (int i = 0; i < list.size() - 1; i++) {
					((JLabel) parameters_CPN.getComponent(i + 2)).setText(parametersLabels_CtP[i]
							+ list.get(i) + ".");
				}
			}
		}
		Thread t = new Thread(new updateParameters_CtP_EDT(list));

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	@Override
	public void updateParameters_CombineTrees(ArrayList<String> list) {
		class updateParameters_CombineTrees_EDT implements Runnable {
			ArrayList<String> list;

			updateParameters_CombineTrees_EDT(ArrayList<String> listPar) {
				this.list = listPar;
			}

			@Override
			public void run() {
				// Writes every entry, so the list must hold at most four values, one per prefix.
				for (int i = 0; i < list.size(); i++) {
					((JLabel) parameters_CombineTrees.getComponent(i + 2)).setText(parametersLabels_CombineTrees[i]
							+ list.get(i) + ".");
				}
			}
		}
		Thread t = new Thread(new updateParameters_CombineTrees_EDT(list));

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	public void openFileDialog(final String message, final int type,
			final int loadORsave) {
		// Captures the message, type and load/save flag for the deferred run.
		class openFileDialogEDT implements Runnable {
			String msg;
			int type;
			int loadORsave;

			openFileDialogEDT(String message, int typePar, int loadORsavePar) {
				this.msg = message;
				this.type = typePar;
				this.loadORsave = loadORsavePar;
			}

			@Override
			public void run() {
				FileDialog fd = new FileDialog(Window.this, msg, loadORsave);
				// The dialog opens in the folder of the controller's output path. For example,
				// "/data/run/out.txt" with '/' as separator gives pos 9 and folder "/data/run".
				int pos = Window.this.controler.getOutput().lastIndexOf(
						File.separatorChar);
				if (pos < 0)
					pos = Window.this.controler.getOutput().length();
				String folder = Window.this.controler.getOutput().substring(0,
						pos);
				fd.setDirectory(folder);
				fd.setVisible(true);
				// getFile() returns null when the dialog is cancelled, so nothing is opened.
				if (fd.getFile() == null)
					Window.this.controler.print("Choice cancelled.");
				else {
					String filePath = fd.getDirectory() + fd.getFile();
					// The type code (0–3) tells controler.openFile what kind of data the file
					// holds.
					Window.this.controler.openFile(filePath, type);
				}
			}

		}
		Thread t = new Thread(new openFileDialogEDT(message, type, loadORsave));

		// On the event thread, the dialog and openFile run in a newly started thread. From any
		// other thread the Runnable is queued with invokeLater and runs on the event thread.
		if (SwingUtilities.isEventDispatchThread())
			t.start();
		else
			SwingUtilities.invokeLater(t);
	}

	/**
	 * Sets the next controller run to cladograms-to-phylograms and disables both triggers. The
	 * button shows "in progress..." before controler.run(). updateStatut(false) later restores the
	 * button text and enabled state.
	 */
	public void run_CtP() {
		class run_CtP_EDT implements Runnable {
			@Override
			public void run() {
				controler.setRunCtP(true);
				mainButton_CPN.setEnabled(false);
				menuItemCtP.setEnabled(false);
				mainButton_CPN.setText("in progress...");
				controler.run();
			}
		}
		Thread t = new Thread(new run_CtP_EDT());

		// Button and menu listeners call this on the event thread, so controler.run() executes in
		// a newly started thread and the window keeps handling events during the run.
		if (SwingUtilities.isEventDispatchThread())
			t.start();
		else
			SwingUtilities.invokeLater(t);
	}
	public void run_CombineTrees() {
		class run_CombineTrees_EDT implements Runnable {
			@Override
			public void run() {
				// false selects network building for the next controler.run().
				controler.setRunCtP(false);
				mainButton_CombineTrees.setEnabled(false);
				menuItemCombineTrees.setEnabled(false);
				mainButton_CombineTrees.setText("in progress...");
				controler.run();
			}
		}
		Thread t = new Thread(new run_CombineTrees_EDT());

		// Same threading as run_CtP: a new thread from the event thread, invokeLater otherwise.
		if (SwingUtilities.isEventDispatchThread())
			t.start();
		else
			SwingUtilities.invokeLater(t);
	}

	@Override
	public void updateBarCharacters(int worker, int val, int max) {
		class updateBarCharactersEDT implements Runnable {
			int worker;
			int val;
			int max;

			updateBarCharactersEDT(int workerPar, int valPar, int maxPar) {
				this.worker = workerPar;
				this.val = valPar;
				this.max = maxPar;
			}

			@Override
			public void run() {
				// Worker numbers at or beyond the current bar count are ignored. This covers
				// updates for workers that no longer have a bar after the core count was lowered.
				if (worker < listOfProgressBarsCharacters.size()) {
					listOfProgressBarsCharacters.get(worker).setValue(val);
					listOfProgressBarsCharacters.get(worker).setMaximum(max);
					// The text is built from the arguments, for example "7 / 20", independently of
					// the bar's internal range.
					listOfProgressBarsCharacters.get(worker).setString(
							String.valueOf(val) + " / " + max);
				}
			}
		}
		Thread t = new Thread(new updateBarCharactersEDT(worker, val, max));

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	@Override
	public void updateProgressBarCladograms(int val, int max) {
		// Delegates to the shared bar updater with the cladogram bar.
		this.updateProgressBar(progressBarCladograms, val, max);
	}

	@Override
	public void updateProgressBarNetworksGenerated(int val, int max) {
		this.updateProgressBar(progressBarNetworksGenerated, val, max);
	}
	
	@Override
	public void updateProgressBarNetworkStep(int val, int max) {
		this.updateProgressBar(progressBarNetworkStep, val, max);
	}
	/**
	 * Shared updater for the three single bars. It sets value, maximum and a "val / max" text, for
	 * example val 3 and max 10 give "3 / 10".
	 */
	public void updateProgressBar(JProgressBar progressBar, int val, int max) {
		class updateProgressBarEDT implements Runnable {
			int val;
			int max;
			JProgressBar progressBar;

			updateProgressBarEDT(JProgressBar progressBarPar, int valPar, int maxPar) {
				this.val = valPar;
				this.max = maxPar;
				this.progressBar = progressBarPar;
			}

			@Override
			public void run() {
				progressBar.setValue(val);
				progressBar.setMaximum(max);
				progressBar.setString(String.valueOf(val) + " / " + max);
			}
		}

		Thread t = new Thread(new updateProgressBarEDT(progressBar, val, max));

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	@Override
	public void updateTitleStatut(String status) {
		class updateTitleStatutEDT implements Runnable {
			String status;

			updateTitleStatutEDT(String statusPar) {
				this.status = statusPar;
			}

			@Override
			public void run() {
				// Replaces the large centred status line beside the Produce Phylograms button.
				labelGlobalStatus.setText(status);
			}
		}

		Thread t = new Thread(new updateTitleStatutEDT(status));

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	public void updateStateButton_CtP() {

		class updateStateButton_CtP_EDT implements Runnable {
			@Override
			public void run() {
				// Produce Phylograms is enabled only when both sequences and cladograms are loaded
				// and the controller reports no run in progress.
				boolean enabled = checkBoxSequences.isSelected()
						&& checkBoxCladograms.isSelected()
						&& !controler.getRunState();
				mainButton_CPN.setEnabled(enabled);
				menuItemCtP.setEnabled(enabled);
			}
		}

		Thread t = new Thread(new updateStateButton_CtP_EDT());
		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}
	public void updateStateButton_CombineTrees() {

		class updateStateButton_CombineTrees_EDT implements Runnable {
			@Override
			public void run() {
				// Produce Network needs only loaded phylograms and no run in progress.
				boolean enabled = checkBoxPhylograms.isSelected() && !controler.getRunState();
				mainButton_CombineTrees.setEnabled(enabled);
				menuItemCombineTrees.setEnabled(enabled);
			}
		}

		Thread t = new Thread(new updateStateButton_CombineTrees_EDT());
		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	@Override
	public void updateCores() {
		// The Runnable defers to updateCoresEDT, which replaces components and so has to run on
		// the event thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				updateCoresEDT();
			}
		});

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);

	}

	/**
	 * Rebuilds the per-core bars from scratch and refreshes the core count shown in the Parameters
	 * menu. Callers reach it through updateCores.
	 */
	public void updateCoresEDT() {
		menuItemAvCores.setText(Dialogues.SET(
				"Availables cores : {0}",
				new String[] { String.valueOf(controler.getCoresAvailable()) }));
		int cores = controler.getCoresAvailable();

		// Old bars are removed and the panel revalidated before new ones are added.
		panelProgressBarsCharacters.removeAll();
		panelProgressBarsCharacters.validate();
		panelProgressBarsCharacters.repaint();

		// A fresh list replaces the old one, so updateBarCharacters only reaches the new bars.
		listOfProgressBarsCharacters = new ArrayList<JProgressBar>();

		GridBagConstraints gbc = new GridBagConstraints();

		boolean firstPass = true;
		// With two or more cores the bars go in two rows, otherwise one. For example, 5 cores give
		// 3 bars in row 0 and 2 in row 1, while 1 core gives a single bar. With 0 cores the loop
		// still runs once but adds no bar.
		for (int j = 0; j < (cores >= 2 ? 2 : 1); j++) {
			int coreLoop = 0;
			if (firstPass) {
				// The first row takes the rounded-up half and the second the rounded-down half, so
				// the two rows always add up to the core count.
				coreLoop = (int) Math.ceil((double) cores
						/ (cores >= 2 ? 2 : 1));
			} else {
				coreLoop = (int) Math.floor((double) cores
						/ (cores >= 2 ? 2 : 1));
			}
			for (int i = 0; i < coreLoop; i++) {
				JProgressBar temp = new JProgressBar();
				temp.setMinimum(0);
				temp.setMaximum(0);
				temp.setStringPainted(true);
				// Each new bar shows getNChar() / getNChar() until the first worker update
				// arrives.
				temp.setString(controler.getNChar() + "/"
						+ controler.getNChar());
				gbc.gridx = i;
				gbc.gridy = j;
				gbc.gridheight = 1;
				// The last bar of a row takes the rest of the row, so the next row starts at
				// column 0.
				if (i == coreLoop - 1) {
					gbc.gridwidth = GridBagConstraints.REMAINDER;
				} else {
					gbc.gridwidth = 1;
				}
				gbc.insets = new Insets(2, 2, 2, 2);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1;
				gbc.weighty = 0;
				gbc.anchor = GridBagConstraints.PAGE_START;
				panelProgressBarsCharacters.add(temp, gbc);
				listOfProgressBarsCharacters.add(temp);
			}
			// Switches the second pass to the rounded-down count; with one core there is no second
			// pass.
			if (cores >= 2 && firstPass) {
				firstPass = false;
			}
		}
		// Revalidates so the new bars are laid out and painted right away.
		panelProgressBarsCharacters.validate();
		panelProgressBarsCharacters.repaint();
	}

	@Override
	public void updateLineBreak() {
		class updateNewLineEDT implements Runnable {
			@Override
			public void run() {
				// Turns control characters into visible escapes for the menu: a "\r\n" separator
				// is shown as the four characters \r\n.
				menuItemLineBreak.setText(Dialogues.SET(
						"New line type : {0}",
						new String[] { controler.getNewLine()
								.replaceAll("\\n", "\\\\n")
								.replaceAll("\\r", "\\\\r") }));
			}
		}

		Thread t = new Thread(new updateNewLineEDT());

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);
	}

	@Override
	public void updateStatut(boolean running) {
		class updateStatutEDT implements Runnable {
			boolean running;

			updateStatutEDT(boolean runningPar) {
				this.running = runningPar;
			}

			@Override
			public void run() {
				// While a run is active, every data, save and parameter action is disabled so
				// settings cannot change mid-run.
				menuItemNewFile.setEnabled(!running);
				menuItemNewSequences.setEnabled(!running);
				menuItemNewCladograms.setEnabled(!running);
				menuItemNewPhylograms.setEnabled(!running);

				menuItemAddFile.setEnabled(!running);
				menuItemAddSequences.setEnabled(!running);
				menuItemAddCladograms.setEnabled(!running);
				menuItemAddPhylograms.setEnabled(!running);

				menuItemResetAll.setEnabled(!running);
				menuItemResetSequences.setEnabled(!running);
				menuItemResetCladograms.setEnabled(!running);
				menuItemResetPhylograms.setEnabled(!running);

				menuItemSaveState.setEnabled(!running);
				menuItemSavePhylogramsAs.setEnabled(!running);
				menuItemSaveNetworksAs.setEnabled(!running);

				menuItemMenuSaveNoneFolder.setEnabled(!running);
				menuItemMenuSaveChoosedFolder.setEnabled(!running);
				menuItemMenuSaveInputFolder.setEnabled(!running);

				menuItemNetworksToGenerate.setEnabled(!running);

				menuItemMenuOpenPhylogramsAsPhylograms.setEnabled(!running);
				menuItemMenuOpenPhylogramsAsCladograms.setEnabled(!running);

				menuItemAvCores.setEnabled(!running);
				menuItemLineBreak.setEnabled(!running);
				menuItemCheckReduceCycles.setEnabled(!running);
				menuItemRemoveDefaultParam.setEnabled(!running);
				menuItemCheckSeqInOutput.setEnabled(!running);
				menuItemCheckDotInOutput.setEnabled(!running);

				mainButton_CPN.setEnabled(!running);
				menuItemCtP.setEnabled(!running);
				mainButton_CombineTrees.setEnabled(!running);
				menuItemCombineTrees.setEnabled(!running);
				// When the run ends, the run triggers are recomputed from the checkboxes and run
				// state rather than simply enabled, and the button labels are restored.
				if (!running) {
					updateStateButton_CtP();
					mainButton_CPN
							.setText("Produce Phylograms");
					updateStateButton_CombineTrees();
					mainButton_CombineTrees
					.setText("Produce Network");
				}
			}
		}

		Thread t = new Thread(new updateStatutEDT(running));

		if (SwingUtilities.isEventDispatchThread())
			t.run();
		else
			SwingUtilities.invokeLater(t);

	}

	// //AUTO SAVE
	@Override
	public void updateAutoSave(int mode) {
		// Mode numbering matches the listeners: 0 none, 1 selected folder, 2 input folder.
		if (mode == 0) {
			menuItemMenuSaveNoneFolder.setSelected(true);
			menuItemMenuSaveChoosedFolder.setSelected(false);
			menuItemMenuSaveInputFolder.setSelected(false);
		} else if (mode == 1) {
			menuItemMenuSaveNoneFolder.setSelected(false);
			menuItemMenuSaveChoosedFolder.setSelected(true);
			menuItemMenuSaveInputFolder.setSelected(false);
		} else if (mode == 2) {
			menuItemMenuSaveNoneFolder.setSelected(false);
			menuItemMenuSaveChoosedFolder.setSelected(false);
			menuItemMenuSaveInputFolder.setSelected(true);
		} else {
			// Any other mode leaves the selection as it is and prints a message to the console.
			controler
					.print("Error in GUI while updating selection of automatic save.");
		}
	}

	@Override
	public void updateNetworksToGenerate(int networks) {
		// Resets the networks bar to 0 out of the new target count.
		this.updateProgressBarNetworksGenerated(0,networks);
	}

	@Override
	public void updateReadPhylogramsAS() {
		// Reads the controller's current setting and selects the matching radio item.
		if (controler.openPhylogramsAsPhylograms()) {
			this.menuItemMenuOpenPhylogramsAsPhylograms.setSelected(true);
			this.menuItemMenuOpenPhylogramsAsCladograms.setSelected(false);
		} else {
			this.menuItemMenuOpenPhylogramsAsPhylograms.setSelected(false);
			this.menuItemMenuOpenPhylogramsAsCladograms.setSelected(true);
		}
	}

	@Override
	public void updateOutSeq(boolean selected) {
		// Sets the menu check state only; the controller is not called back.
		this.menuItemCheckSeqInOutput.setSelected(selected);
	}

	@Override
	public void updateOutDot(boolean selected) {
		this.menuItemCheckDotInOutput.setSelected(selected);
	}
	
	@Override
	public void updateRedCycle(boolean selected) {
		this.menuItemCheckReduceCycles.setSelected(selected);
	}

	// RESET////////////

	public void resetSequences() {
		// The reset methods forward straight to the controller, which owns the data.
		controler.resetSequences();
	}

	public void resetCladograms() {
		controler.resetCladograms();
	}

	public void resetPhylograms() {
		controler.resetPhylograms();
	}

	public void resetGui() {
	}

	public void reset() {
		// Full reset, done through the controller.
		controler.reset();
	}

}
