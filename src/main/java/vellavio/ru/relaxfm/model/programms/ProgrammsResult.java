/*
 * Holds result.list of the programs answer, one Programm per entry.
 */
package vellavio.ru.relaxfm.model.programms;

import java.util.ArrayList;

public class ProgrammsResult {
    private ArrayList<Programm> list;

    public ArrayList<Programm> getList() {
        return list;
    }
}
