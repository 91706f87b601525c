package WorkStation;

/**
 * Interfejs koji je potrebno implementirati na klasama koje prihvataju poruke radne stanice.
 */
public interface WorkstationMonitor {
    /**
     * Prihvatanje poruke koju je potrebno obraditi od strane klase koja implementira
     * ovaj interfejs.
     * @param message tekst poruke
     */
    public void showMessage(String message);
}
