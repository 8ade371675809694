/*
 * Holds one named access flag of a whitelisted app, whose value can change through setValue, plus
 * a disable flag fixed at construction.
 */
package kvd.antispy;

public class WhiteType {
    String type;     //название белого списка
    boolean value;   //флаг - разрешение доступа
    boolean disable;   //возможность разрешения доступа

    WhiteType(String type, boolean value,boolean disable){
        this.type=type;
        this.value=value;
        this.disable=disable;
    }
    String getType(){
        return type;
    }
    boolean getValue(){
        return value;
    }
    boolean getDisable() {
        return disable;
    }
    void setValue(boolean value){
        this.value=value;
    }
}
