package rs.ac.bg.etf.kdp;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

/****************************************************************************
*
* CLASS:             MapDataModel
*
* DESCRIPTION:       Model podataka koji koriste klijentura i server.
*
*****************************************************************************/
public abstract class MapDataModel extends AbstractTableModel{
  /** Mapa */
  private Map map;
  /** Broj redova */
  private int rows;
  /** Broj kolona */
  protected int cols;
  /** Konstruktor sa argumentima 
  @param aMap - mapa koja se ubacuje u model podataka */
  public MapDataModel(Map aMap) {
        map = aMap;
        // Every access locks on the map object itself, which only excludes writers that
        // synchronize on the same map.
        synchronized (map) {
            rows = map.size();  
        }        
    }

    public int getRowCount() {
        synchronized (map) {
            // The count is refreshed on each call, and getRow bounds-checks against the last count
            // seen.
            rows = map.size();  
        }                
        return rows;
    }

    public Object getRow(int row) {
        synchronized (map) {
            // Row order is the iteration order of values(), copied to a new array on every call.
            if (row < rows)
                return map.values().toArray()[row];
            else return null;  
        }
    }
}
