package ch.dunes.gui.application;

import ch.dunes.gui.ProblemMessage;

import java.util.List;

/**
 * Mixin interface for the container of edition components.
 */

public interface EditionContainer
{

  /**
   * Called with the current problem list so the container can refresh its problem display.
   */
  void updateProblemStatus(List<ProblemMessage> problems);

} // class EditionContainer
