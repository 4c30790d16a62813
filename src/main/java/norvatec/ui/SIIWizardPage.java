package norvatec.ui;

import norvatec.cp.FirmwareHandler;

/**
 * A page of the RAID management wizard: Back returns to the task page, Cancel closes the
 * wizard and Help shows the help as the Help menu does.
 */
abstract class SIIWizardPage extends SIIPanel {

  SIIWizardDialog wizard;

  SIIWizardPage(SIIWizardDialog wizard) {
    this.wizard = wizard;
  }

  /**
   * Builds the page; called by each page's constructor once its own fields are set.
   */
  void build() {
    // Not called from this constructor: a subclass's field initialisers run only after it returns,
    // so its tables and buttons would still be null.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void doBack() {
    wizard.showPanel(wizard.TaskPanel);
  }

  void doCancel() {
    wizard.dispose();
  }

  void doHelp() {
    FirmwareHandler.ShowHelp();
  }
}
