/*
 * Collects a node, domain, user and password in a modal dialog and reports whether the user asked
 * for them to be kept. Callers construct the dialog, call init to build its layout, then call
 * showModal, which blocks until the OK button or the window's close box ends it. Afterwards the
 * public node, domain, user and password fields hold the entries. Pressing OK copies the text
 * fields into them and sets store when the reuse box is ticked; closing the window only disposes
 * it, so the text fields are never read and store stays false.
 */
package com.ralvaria.rdsa;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * 
 * Authentication Dialog of the driver. Asks for the node (if not given),
 * domain, user and password, and whether the authentication should be saved for reuse.
 * 
 */
public class AuthDlgWindow extends JDialog implements ActionListener, WindowListener {
	static final long serialVersionUID=1100241L;
	Component parent=null;
	/**
	 * Also gives the reuse checkbox its initial state, so the box starts unticked.
	 */
	boolean store=false;
	TextField nodeField=new TextField("", 25);
	TextField domainField=new TextField("", 25);
	TextField userField=new TextField("", 25);
	TextField passwordField=new TextField("", 25);
	Checkbox reuseCheck=new Checkbox(" Save Authentication to Reuse", store);

	/**
	 * Null means the caller gave no node, so init shows an editable node field and actionPerformed
	 * reads it; the other results start empty so a cancelled dialog still yields non-null strings.
	 */
	public String node=null;
	public String domain="";
	public String user="";
	public String password="";

	/**
	 * C'tor for the dialog window, creates the container 
	 */
	public AuthDlgWindow(Window _parent) {
		// Application modality blocks input to every other window of the application while the
		// dialog is open.
		super(_parent, "Please supply Authentication Info", Dialog.ModalityType.APPLICATION_MODAL);
		this.setIconImage(getPIImage());
		this.addWindowListener(this);
		parent=_parent;
	}

	/**
	 * C'tor for the dialog window, creates the container 
	 */
	public AuthDlgWindow() {
		// Without an owner window the dialog is still modal; showModal keeps it on top so it is
		// not hidden behind other windows.
		super( (Frame) null, "Please supply Authentication Info", true);
		this.setIconImage(getPIImage());
		this.addWindowListener(this);
		parent=null;
	}

	/**
	 * initialises the window components
	 * @param node
	 */
	public void init(String node) {
		getContentPane().setLayout(new BorderLayout());
		JPanel pTop = new JPanel();
		pTop.setOpaque(true);
		Border lBorder= BorderFactory.createEmptyBorder(5,10,5,5);
		Border rBorder= BorderFactory.createEmptyBorder(5,5,5,10);
		Box lBox=Box.createVerticalBox();
		lBox.setBorder(lBorder);
		Box rBox=Box.createVerticalBox();
		rBox.setBorder(rBorder);
		// A node supplied by the caller is shown as a header label instead of an input field; an
		// empty string stands for the local server.
		if (node != null) {
			this.node=node;
			if (node.isEmpty()) {
				pTop.add(new Label("For Local PI SQL DAS"));
			} else {
				pTop.add(new Label("For PI SQL DAS on " + node));
			}
			add(pTop, BorderLayout.NORTH);
		} else {
			lBox.add(new Label("PISQLDAS node"));
			rBox.add(nodeField);
		}
		lBox.add(new Label("Domain:"));
		lBox.add(new Label("User:"));
		lBox.add(new Label("Password:"));
		rBox.add(domainField);
		rBox.add(userField);
		rBox.add(passwordField);
		// Masks the typed password on screen; getText still returns the real characters.
		passwordField.setEchoChar('*');
		add(lBox, BorderLayout.WEST);
		add(rBox, BorderLayout.EAST);

		JButton btnSave = new JButton("OK");
		btnSave.setName("OK");
		btnSave.addActionListener(this);
		btnSave.setPreferredSize( new Dimension(60,25) );
		// Makes Enter in any field trigger OK, which runs actionPerformed.
		getRootPane().setDefaultButton(btnSave);

		// Fixed-width empty panels placed before the button and the checkbox in their horizontal
		// boxes act as left-hand spacers.
		JPanel ePanel = new JPanel();
		ePanel.setOpaque(true);
		ePanel.setPreferredSize(new Dimension(100, 25));

		JPanel ePanel2 = new JPanel();
		ePanel2.setPreferredSize(new Dimension(100, 20));
		ePanel2.setOpaque(true);

		Box sBox=Box.createVerticalBox();
		sBox.setBorder(rBorder);
		Box bBox=Box.createHorizontalBox();
		Box cBox=Box.createHorizontalBox();

		bBox.add(ePanel);
		bBox.add(btnSave);
		sBox.add(bBox);
		cBox.add(ePanel2);
		cBox.add(reuseCheck);
		sBox.add(cBox);
		add(sBox, BorderLayout.SOUTH);

		// pack sizes the dialog to its components; a null reference then centres it on the screen.
		pack();
		setLocationRelativeTo(null);
		return;
	}

	/**
	 * Shows the dialog window
	 * @return true if the authentication should be saved for reuse
	 */
	public boolean showModal() {
		if (parent==null) {
			this.setAlwaysOnTop(true);
		}
		// Because the dialog is modal, this call returns only after actionPerformed hides it or
		// the window is closed, so store already holds the final answer.
		this.setVisible(true);
		return store;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The node field is only read when init received no node, which keeps a node passed by the
		// caller from being overwritten.
		if (node==null) node=nodeField.getText();
		domain=domainField.getText();
		user=userField.getText();
		password=passwordField.getText();
		// The OK button is the only component registered with this listener, so its name check
		// passes whenever OK is pressed.
		if (((JButton)e.getSource()).getName().equals("OK") && reuseCheck.getState()) store=true;
		this.setVisible(false);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		// Disposing without reading the fields leaves the results as they were before the dialog
		// opened.
		dispose();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosed(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowOpened(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowIconified(WindowEvent e) {	
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {	
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowActivated(WindowEvent e) {	
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {	
	}

	private Image getPIImage()
	{
		final String gifName = "PI.gif";
		Image img = null;
		// The resource name is resolved relative to this class's package; if it is not found the
		// method returns null and the dialog uses the default icon.
		URL imgURL = getClass().getResource(gifName);

		if (img == null && imgURL == null) 
			return img;
		ImageIcon icon = new ImageIcon(imgURL, "An RalvaRia PI Utility");
		img = icon.getImage();
		return img;
	}
}
