import static org.junit.Assert.assertEquals;

import org.junit.After;

/** Starts a fresh game for each test, and stops its server after. */
abstract class GameTestBase {

	protected GameHarness game;

	protected GameHarness start(String... jad) throws Exception {
		if (game != null) {
			game.close();
		}
		game = new GameHarness(jad);
		return game.start();
	}

	@After
	public void stop() {
		game.close();
	}

	/** High Score from the main menu: the board shows the server's five rows of id and score. */
	protected void showHighScore() {
		showHighScore("ALICE#####12345#####BOB#######999#######CAROL#####88########DAN#######7#########EVE#######6#########");
	}

	/** High Score from the main menu with this reply after the marker. */
	protected void showHighScore(String rows) {
		game.answers.put("viewscore", q -> "score" + rows);
		game.choose(game.midlet.mainMenu, "High Score");
		game.awaitScreen(null);
		assertEquals(rows.replace('#', ' '), game.midlet.board.scoreText);
	}
}
