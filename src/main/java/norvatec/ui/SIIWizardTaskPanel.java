/*
 * Lets the user choose the task with one radio group, where Create is preselected at construction.
 * Next hands the matching page to the dialog's showPanel, which reloads that page's choices before
 * showing it. resetParams and doBack are empty, so returning here keeps the last choice and Back
 * does nothing on this page.
 */
package norvatec.ui;

import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import norvatec.entity.ObjectFactory;

/**
 * First page of the RAID management wizard: picks the task; Next opens that task's page.
 */
class SIIWizardTaskPanel extends SIIWizardPage {

  ButtonGroup TaskGroup = new ButtonGroup();
  JRadioButton CreateRadio = new JRadioButton(ObjectFactory.getString("WIZARD_CREATE_TITLE"), true);
  JRadioButton DeleteRadio = new JRadioButton(ObjectFactory.getString("WIZARD_DELETE_TITLE"));
  JRadioButton SpareRadio = new JRadioButton(ObjectFactory.getString("WIZARD_SPARE_TITLE"));
  JRadioButton AddMemberRadio = new JRadioButton(ObjectFactory.getString("WIZARD_ADD_TITLE"));

  SIIWizardTaskPanel(SIIWizardDialog wizard) {
    super(wizard);
    build();
    // Back is disabled after build(), since there is no earlier page to return to.
    Back.setEnabled(false);
  }

  void AddTitle(JPanel titlePanel) {
    SIIWizardDialog.addTitle(this, titlePanel, "WIZARD_TASK_TITLE", "WIZARD_TASK_TEXT");
  }

  void AddDetail(JPanel detailPanel) {
    JRadioButton[] tasks = {CreateRadio, DeleteRadio, SpareRadio, AddMemberRadio};
    detailPanel.setLayout(new GridBagLayout());
    for (int i = 0; i < tasks.length; i++) {
      TaskGroup.add(tasks[i]);
      addToGridBag(detailPanel, tasks[i], 0, i, 1, 1, 1d, 0d);
    }
    // An empty label takes all the extra vertical weight, keeping the four buttons packed at the
    // top.
    addToGridBag(detailPanel, new JLabel(), 0, tasks.length, 1, 1, 1d, 1d);
  }

  // The chosen task is kept when the user comes back to this page.
  void resetParams() {
  }

  void doNext() {
    // The fall-through picks AddMemberPanel; since the group keeps one button selected, reaching
    // it means AddMemberRadio is chosen.
    wizard.showPanel(CreateRadio.isSelected() ? wizard.CreatePanel
                     : DeleteRadio.isSelected() ? wizard.DeletePanel
                     : SpareRadio.isSelected() ? wizard.SparePanel : wizard.AddMemberPanel);
  }

  void doBack() {
  }
}
