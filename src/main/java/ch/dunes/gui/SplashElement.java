package ch.dunes.gui;

/**
 * Contract for components that can show and hide a splash screen.
 */
public interface SplashElement
{
    /**
     * Show the splash screen
     */
    public void showSplash();

    /**
     * Hide the splash screen
     */
    public void hideSplash();
}
