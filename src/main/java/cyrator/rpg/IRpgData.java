/*
 * Declares a level with its experience, the requirement for the next level, and a way to add
 * experience.
 */
package cyrator.rpg;

public interface IRpgData {
    int getLevel();
    int getExp();
    int getNextReq();

    void addExp(int exp);
    void set(int level, int exp, int nextReq);
}
