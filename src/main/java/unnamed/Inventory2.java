/*
 * Keeps the player's weapons, accessories and stacked items, a static gold total, and three shop
 * lists that record which ids have been obtained. It is a lazy singleton. reset drops every list
 * and the instance, so the next getInstance starts empty while gold keeps its value. Adding a
 * weapon, an accessory or a new item id also offers that id to the matching shop list, records it
 * through GameSaveManager.markSeen and re-sorts the owned list, so indexes held by callers can
 * shift after any add. Entries are int arrays: {id, value1, value2} for weapons and accessories,
 * {id, count} for items, and {id, id} in the shop lists.
 */
package unnamed;

import java.util.Vector;

public final class Inventory2 {
    private static Inventory2 instance;
    private Vector weapons = new Vector();
    private Vector accessories = new Vector();
    private Vector items = new Vector();
    /**
     * Static, so reset leaves it unchanged; addGold keeps it between 0 and 999999.
     */
    public static int gold = 0;
    public Vector shopWeapons = new Vector();
    public Vector shopAccessories = new Vector();
    public Vector shopItems = new Vector();

    public static Inventory2 getInstance() {
        if (instance == null) {
            instance = new Inventory2();
        }

        return instance;
    }

    /**
     * Afterwards the old object's lists are null, so a caller still holding it fails on its next
     * list access; only getInstance gives a usable object.
     */
    public final void reset() {
        this.weapons = null;
        this.accessories = null;
        this.items = null;
        this.shopWeapons = null;
        this.shopAccessories = null;
        this.shopItems = null;
        instance = null;
    }

    /**
     * Negative amounts spend gold. Example: 999990 plus 20 gives 999999, and 10 plus -30 gives 0.
     */
    public static void addGold(int amount) {
        gold += amount;
        if (gold < 0) {
            gold = 0;
        }

        if (gold > 999999) {
            gold = 999999;
        }

    }

    public final int getWeaponCount() {
        return this.weapons.size();
    }

    public final int getAccessoryCount() {
        return this.accessories.size();
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final int getShopWeaponCount() {
        return this.shopWeapons.size();
    }

    public final int getShopAccessoryCount() {
        return this.shopAccessories.size();
    }

    public final int getShopItemCount() {
        return this.shopItems.size();
    }

    /**
     * value1 and value2 are stored as given; value1 also orders weapons that share an id when
     * sorting.
     */
    public final void addWeapon(int id, int value1, int value2) {
        this.weapons.addElement(new int[]{id, value1, value2});
        this.addShopWeapon(id);
        GameSaveManager.markSeen(2, id);
        this.sortList((byte)0);
    }

    public final void removeWeapon(int index) {
        // An out-of-range index prints a message and changes nothing.
        if (index >= 0 && index <= this.weapons.size() - 1) {
            this.weapons.removeElementAt(index);
        } else {
            System.out.println("删除武器序号错误");
        }
    }

    public final int[] getWeapon(int index) {
        // Returns the stored array itself, or null outside 0 to size-1; the other index getters
        // follow the same rule.
        return index >= 0 && index <= this.weapons.size() - 1 ? (int[])this.weapons.elementAt(index) : null;
    }

    public final void addAccessory(int id, int value1, int value2) {
        this.accessories.addElement(new int[]{id, value1, value2});
        this.addShopAccessory(id);
        GameSaveManager.markSeen(3, id);
        this.sortList((byte)1);
    }

    public final void removeAccessory(int index) {
        if (index >= 0 && index <= this.accessories.size() - 1) {
            this.accessories.removeElementAt(index);
        } else {
            System.out.println("删除饰品序号错误");
        }
    }

    public final int[] getAccessory(int index) {
        return index >= 0 && index <= this.accessories.size() - 1 ? (int[])this.accessories.elementAt(index) : null;
    }

    // Stacks onto an existing entry (capped at 99) or appends a new one.
    public final void addItem(int id, int count) {
        int[] entry;
        // Set once any non-matching entry is seen. Together with the empty-list check below, this
        // appends a new id whenever no entry matched.
        boolean hasOthers = false;

        for(int index = 0; index < this.items.size(); ++index) {
            entry = (int[])this.items.elementAt(index);
            if (entry[0] == id) {
                if (entry[1] + count <= 99) {
                    // Entries are replaced by new arrays, not changed in place, so an array
                    // fetched earlier with getItem keeps its old count. Example: {5,90} plus 5
                    // becomes {5,95}, while {5,97} plus 5 is capped to {5,99}.
                    this.items.setElementAt(new int[]{entry[0], entry[1] + count}, index);
                } else {
                    this.items.setElementAt(new int[]{entry[0], 99}, index);
                }

                // Stacking returns early, so the shop list, seen and sort steps run only for new ids.
                return;
            }

            hasOthers = true;
        }

        if (this.items.size() == 0) {
            this.items.addElement(new int[]{id, count});
        } else if (hasOthers) {
            this.items.addElement(new int[]{id, count});
        }

        this.addShopItem(id);
        GameSaveManager.markSeen(4, id);
        this.sortList((byte)2);
    }

    public final void removeItem(int index, int count) {
        if (index >= 0 && index <= this.items.size() - 1) {
            int[] entry = (int[])this.items.elementAt(index);
            // A count equal to or above the stack removes the entry: from {5,3}, removing 2 leaves
            // {5,1}, and removing 3 or more drops it.
            if (count < entry[1]) {
                this.items.setElementAt(new int[]{entry[0], entry[1] - count}, index);
            } else {
                this.items.removeElementAt(index);
            }

        } else {
            System.out.println("删除饰品序号错误");
        }
    }

    public final int[] getItem(int index) {
        return index >= 0 && index <= this.items.size() - 1 ? (int[])this.items.elementAt(index) : null;
    }

    public final int[] getShopWeapon(int index) {
        return index >= 0 && index <= this.shopWeapons.size() - 1 ? (int[])this.shopWeapons.elementAt(index) : null;
    }

    public final void addShopWeapon(int id) {
        boolean isNew = true;

        int[] data;
        // Scans the whole list without stopping early; only whether any entry has this id matters.
        for(int index = 0; index < this.shopWeapons.size(); ++index) {
            data = this.getShopWeapon(index);
            if (data[0] == id) {
                isNew = false;
            }
        }

        if (isNew) {
            // id must be a valid index into weaponData, or this lookup throws.
            data = ItemDatabase.getInstance().weaponData[id];
            // Field 23 equal to 1 keeps the weapon out of the shop's weapon list.
            if (data[23] != 1) {
                // Both slots hold the id.
                this.shopWeapons.addElement(new int[]{id, id});
            }
        }

    }

    public final int[] getShopAccessory(int index) {
        return index >= 0 && index <= this.shopAccessories.size() - 1 ? (int[])this.shopAccessories.elementAt(index) : null;
    }

    public final void addShopAccessory(int id) {
        boolean isNew = true;

        int[] data;
        for(int index = 0; index < this.shopAccessories.size(); ++index) {
            data = this.getShopAccessory(index);
            if (data[0] == id) {
                isNew = false;
            }
        }

        if (isNew) {
            // Same check as for weapons, here against accessoryData.
            data = ItemDatabase.getInstance().accessoryData[id];
            // Field 16 equal to 1 keeps the accessory out of the shop's accessory list.
            if (data[16] != 1) {
                this.shopAccessories.addElement(new int[]{id, id});
            }
        }

    }

    public final int[] getShopItem(int index) {
        return index >= 0 && index <= this.shopItems.size() - 1 ? (int[])this.shopItems.elementAt(index) : null;
    }

    public final void addShopItem(int id) {
        boolean isNew = true;

        int[] data;
        for(int index = 0; index < this.shopItems.size(); ++index) {
            data = this.getShopItem(index);
            if (data[0] == id) {
                isNew = false;
            }
        }

        if (isNew) {
            // Same check again, here against itemData.
            data = ItemDatabase.getInstance().itemData[id];
            // Field 6 equal to 1 keeps the item out of the shop's item list.
            if (data[6] != 1) {
                this.shopItems.addElement(new int[]{id, id});
            }
        }

    }

    // Bubble sort by id; weapons and accessories with equal ids are ordered by descending second value.
    private void sortList(byte listType) {
        int pass;
        int index;
        int[] current;
        int[] next;
        switch(listType) {
            case 0:
                // As many passes as entries always leave the list sorted. Example: weapons
                // {7,2,..},{7,5,..} swap to {7,5,..},{7,2,..}, putting the higher value1 first.
                for(pass = 0; pass < this.weapons.size(); ++pass) {
                    for(index = 0; index < this.weapons.size() - 1; ++index) {
                        current = (int[])this.weapons.elementAt(index);
                        next = (int[])this.weapons.elementAt(index + 1);
                        if (current[0] > next[0]) {
                            this.weapons.setElementAt(next, index);
                            this.weapons.setElementAt(current, index + 1);
                        } else if (current[0] == next[0] && current[1] < next[1]) {
                            this.weapons.setElementAt(next, index);
                            this.weapons.setElementAt(current, index + 1);
                        }
                    }
                }
                break;
            case 1:
                for(pass = 0; pass < this.accessories.size(); ++pass) {
                    for(index = 0; index < this.accessories.size() - 1; ++index) {
                        current = (int[])this.accessories.elementAt(index);
                        next = (int[])this.accessories.elementAt(index + 1);
                        if (current[0] > next[0]) {
                            this.accessories.setElementAt(next, index);
                            this.accessories.setElementAt(current, index + 1);
                        } else if (current[0] == next[0] && current[1] < next[1]) {
                            this.accessories.setElementAt(next, index);
                            this.accessories.setElementAt(current, index + 1);
                        }
                    }
                }
                break;
            case 2:
                // Items compare by id only; addItem merges equal ids, so it never creates ties.
                for(pass = 0; pass < this.items.size(); ++pass) {
                    for(index = 0; index < this.items.size() - 1; ++index) {
                        current = (int[])this.items.elementAt(index);
                        next = (int[])this.items.elementAt(index + 1);
                        if (current[0] > next[0]) {
                            this.items.setElementAt(next, index);
                            this.items.setElementAt(current, index + 1);
                        }
                    }
                }
                break;
            default:
                // Any other listType leaves every list unchanged.
                return;
        }

    }
}
