/*
 * Checks the rules the game's jobs rest on, partly by calling its classes directly. The tests
 * cover GameRecordStore and UserStore round trips in the emulator's record store, PlaceData read
 * from fixed columns or commas, the simulator's replies, the limits on trading and shopping, and
 * the three endings. Each test calls start first, so the in-memory record store and the local
 * server are running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the game's jobs rest on: its stores, its place records, its limits and its endings. */
public class GameRulesTest extends GameTestBase {

	@Test
	public void gameRecordKeepsEveryFieldAndResetStartsAgain() throws Exception {
		start();
		GameRecordStore saved = new GameRecordStore();
		saved.points = 123456789;
		saved.bank = 1234567;
		saved.spirit = 99;
		saved.lifeline = 1;
		saved.level = 12;
		saved.age = 50;
		saved.hits = 20;
		saved.walk = 9;
		saved.clothesBought = 1;
		saved.soybean = 998;
		saved.oil = 997;
		saved.gold = 996;
		saved.save();
		GameRecordStore loaded = new GameRecordStore();
		assertTrue(loaded.load());
		assertEquals("[123456789, 1234567, 99, 1, 12, 50, 20, 9, 1, 998, 997, 996]", fields(loaded));
		loaded.finalScore = 5;
		// reset must bring all twelve saved fields back to a fresh record's values while leaving
		// finalScore as it was.
		loaded.reset();
		assertEquals(fields(new GameRecordStore()), fields(loaded));
		assertEquals(5, loaded.finalScore);
		loaded.deleteStore();
		assertFalse(new GameRecordStore().load());
	}

	/**
	 * Joins the twelve stored fields in one fixed order, so two records compare as a single
	 * string. finalScore is checked on its own.
	 */
	private static String fields(GameRecordStore r) {
		return java.util.Arrays.toString(new int[] {r.points, r.bank, r.spirit, r.lifeline, r.level, r.age, r.hits, r.walk, r.clothesBought, r.soybean, r.oil, r.gold});
	}

	@Test
	public void userIdIsStoredUpperCasedInTenPaddedCharacters() throws Exception {
		start();
		UserStore user = new UserStore();
		user.userId = "ab12";
		user.save();
		RecordStore store = RecordStore.openRecordStore("WUser", false);
		// "ab12" is stored upper-cased and padded on the left with spaces to 10 characters. Load
		// trims it back to "AB12".
		assertEquals("      AB12", new String(store.getRecord(1)));
		store.closeRecordStore();
		UserStore loaded = new UserStore();
		assertTrue(loaded.load());
		assertEquals("AB12", loaded.userId);
		// An id of 12 characters keeps only its first 10.
		user.userId = "abcdefghijkl";
		user.save();
		loaded.load();
		assertEquals("ABCDEFGHIJ", loaded.userId);
	}

	@Test
	public void placeRecordsAreReadByColumnOrByComma() throws Exception {
		start();
		String record = "12,54321,7,99999,2,999,888,777,H,123456789,Some City,Far land, by the sea";
		game.answers.put("play", q -> GameServer.placeReply(record));
		PlaceData place = new PlaceData();
		// The uid " alice " is sent trimmed as "alice", and an empty result means the place
		// loaded.
		assertEquals("", place.loadPlace(5, game.jad.get("URL") + "play", " alice "));
		assertTrue(game.requests.contains("/play?currpos=5&uid=alice"));
		PlaceData parsed = new PlaceData();
		assertEquals("", parsed.parseRecord(record));
		for (PlaceData p : new PlaceData[] {place, parsed}) {
			// Both paths give placeCount 20: loadPlace takes it from placeReply's prefix, and
			// parseRecord yields it too. The message keeps its own comma because the last column
			// takes the rest of the record.
			assertEquals("20 12 54321 7 99999 2 999 888 777 H 123456789 Some City Far land, by the sea",
					p.placeCount + " " + p.clothesLevel + " " + p.clothesPrice + " " + p.clothesSpirit + " " + p.moneySpent + " " + p.weather
							+ " " + p.goldPrice + " " + p.soybeanPrice + " " + p.oilPrice + " " + p.fate + " " + p.fateAmount + " " + p.title + " " + p.message);
		}
		// The reply has the right marker and count but is too short for its columns.
		game.answers.put("play", q -> "ssttaarrtt20#1");
		assertTrue(place.loadPlace(5, game.jad.get("URL") + "play", "alice").startsWith("Place error:"));
		assertTrue(parsed.parseRecord("1,2").startsWith("Place error:"));
	}

	@Test
	public void simulatorModeReadsFixedLengthsToTheSameResults() throws Exception {
		start("Simulator: Y").register("alice");
		showHighScore();
		game.midlet.board.keyPressed(-6);
		game.settle();
		// A reply with only one row is shown as it is.
		showHighScore("ALICE#####12345#####");
		game.midlet.board.keyPressed(-6);
		game.settle();
		game.newGame();
		assertEquals(0, game.midlet.board.position);
		assertEquals(9900, game.status("Money in bank"));
	}

	@Test
	public void tradingAndShoppingKeepTheirLimits() throws Exception {
		start().register("alice").newGame();
		GameRecordStore saved = new GameRecordStore();
		saved.hits = 1;
		saved.bank = 9900000;
		saved.gold = 995;
		// The saved bank of 9900000 and 995 gold sit near the game's limits.
		game.resume(saved).awaitScreen(null);
		String[][] trades = {{"0", "5", "No room for this quantity:5,you only can buy 4"},
				{"3", "996", "Not enough gold to sell. You only have 995 gold."},
				{"3", "995", "995 golds sold for amount 298500 money."}};
		for (String[] trade : trades) {
			game.trade(Integer.parseInt(trade[0]), trade[1]);
			assertEquals(trade[2], game.awaitScreen("Trade"));
			game.press("Back");
		}
		assertEquals(9999999, game.status("Money in bank"));
		start().register("alice").newGame();
		saved.bank = 2000;
		// A bank of 2000 is refused clothes priced 2000.
		game.resume(saved).awaitScreen(null);
		game.menu("Shopping");
		game.awaitScreen("Clothes");
		game.press("Buy");
		assertEquals("Not Enough money to buy luxury clothes", game.awaitAlert());
	}

	@Test
	public void theGameEndsBrokeRichOrRetired() throws Exception {
		// Fate L of 20000 is more than the 9900 left after the start place, so the player is
		// broke.
		start("p0: 0,0,0,100,0,0,0,0,L,20000,Robbed,x").register("alice").newGame(false);
		assertTrue(game.awaitScreen("YOU LOSE.").startsWith("You are broke. Game Over\n"));
		// Fate P adds 10000000 to the bank: 9900 + 10000000 = 10009900. Points become 100099000,
		// and at age 21 the score is 100099000 × 50 / 21 = 238330952.
		start("p0: 0,0,0,100,0,0,0,0,P,10000000,Jackpot,x").register("alice").newGame(false);
		String win = game.awaitScreen("YOU WIN.");
		assertTrue(win.startsWith("Congratulation. You are a millionaire."));
		assertTrue(win.endsWith("\nPoint: 100099000\nMoney: 10009900\nSpirit: 10\nScore: (point X 50 / age) = 238330952"));
		start().register("alice").newGame();
		GameRecordStore saved = new GameRecordStore();
		// A saved age of 51 ends the game when it is continued. The score uses the saved points
		// and age: 200000 × 50 / 51 = 196078.
		saved.age = 51;
		saved.points = 200000;
		saved.bank = 20000;
		game.resume(saved);
		assertEquals("You are retired with age 50 without being rich. Score:200000\nPoint: 200000\nMoney: 20000\nSpirit: 10\nScore: (point X 50 / age) = 196078",
				game.awaitScreen("YOU LOSE."));
	}
}
