package unnamed;

// shots and flashes: a copy of the effect actor linked to the data index, with the shot's damage
public final class Effects {

    public static final Actor spawn(int x, int y, int linkId, int direction, int damage) {
        if (linkId <= 0) {
            return null;
        }
        Actor effect = Actor.spawnActor(linkId, x, y, direction < 0);
        if (effect != null) {
            effect.stats[4] = (short) damage;
            effect.velX = direction * effect.moveSpeed;
        }
        return effect;
    }
}
