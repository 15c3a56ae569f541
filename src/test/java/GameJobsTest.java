/*
 * Drives each of the game's jobs from start to finish through GameHarness. Each test starts the
 * MIDlet against the harness's local HTTP server, works the menus and forms with choose, fill and
 * press, and then checks screen text, board fields and the logged requests. GameTestBase.start
 * closes any earlier harness, so a test that calls start again gets a fresh server, JAD and
 * request log. By default the server answers register with "register0", and answers play by
 * turning the JAD's p<currpos> line into a fixed-column reply through GameServer.placeReply.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** One test for each job of the game, driven through its screens as a user would. */
public class GameJobsTest extends GameTestBase {

	/**
	 * The board is current again only once the move has finished, so position and dice fields read
	 * after this call belong to the new place.
	 */
	private void throwDice() {
		game.menu("Throw Dice");
		game.awaitScreen(null);
	}

	@Test
	public void registerChecksTheIdThenSwapsRegisterForNewGame() throws Exception {
		start();
		// The game reads "register1" as an id that is already taken.
		game.answers.put("register", q -> "register1");
		game.choose(game.midlet.mainMenu, "Register");
		game.fill("alice", "0123456789");
		game.press("Register");
		assertEquals("User ID already exit, please input another user id.", game.awaitAlert());
		// The Registration form comes back with its fields kept, so pressing Register again
		// without fill resends "alice".
		game.awaitScreen("Registration");
		game.answers.put("register", q -> "register0");
		game.press("Register");
		assertEquals("Register Successfully", game.awaitAlert());
		// Only the id and phone fields were filled, so pwd, sex and eml go out empty.
		assertTrue(game.requests.contains("/register?uid=alice&pwd=&sex=&eml=&phn=0123456789&ver=0&ref=jad"));
		assertEquals("New Game", game.midlet.mainMenu.getString(0));
		assertFalse(game.midlet.mainMenu.getString(1).equals("Register"));
		// This is a fresh harness with an empty request log, so the check below proves that the
		// two-character id was refused before any request went out.
		start();
		game.choose(game.midlet.mainMenu, "Register");
		game.fill("ab", "0123456789");
		game.press("Register");
		assertEquals("User ID must be between 3 - 10 characters", game.awaitAlert());
		assertTrue(game.requests.stream().noneMatch(r -> r.startsWith("/register")));
	}

	@Test
	public void newGameShowsTheStartPlaceAndChargesIt() throws Exception {
		start().register("alice").newGame();
		// The pause gives any late screen change time to show, so the asserts prove the board
		// stays current and no new alert replaced the registration text.
		Thread.sleep(500);
		assertSame(game.midlet.board, game.current());
		assertEquals("Register Successfully", game.alert.getString());
		assertEquals(0, game.midlet.board.position);
		assertTrue(game.requests.containsAll(java.util.Arrays.asList("/play?currpos=0&uid=alice", "/60/p00.png", "/60/c001.png")));
		// The 9900 also appears as the bank on the Current Status screen before any move.
		assertEquals(9900, game.status("Money in bank"));
	}

	/**
	 * In the demo every throw is 1, as the About screen says.
	 */
	@Test
	public void throwDiceMovesOneInTheDemoAndALapRaisesTheAge() throws Exception {
		start().register("alice").newGame();
		throwDice();
		assertEquals(1, game.midlet.board.diceValue);
		assertEquals(1, game.midlet.board.position);
		throwDice();
		assertEquals(2, game.midlet.board.position);
		assertEquals(21, game.status("Age"));
		// From position 2 a throw of 1 lands on 1, not 3, and finishing that lap raises the age
		// from 21 to 22.
		throwDice();
		assertEquals(1, game.midlet.board.position);
		assertEquals(22, game.status("Age"));
		// The record leaves the fate column empty, puts X in the title column and puts the text in
		// the message column. The unchanged alert therefore shows that an empty fate raises no
		// alert.
		start("p1: 0,0,0,200,0,0,0,0,,0,X,X marks the spot").register("alice").newGame();
		throwDice();
		assertEquals("Register Successfully", game.alert.getString());
		assertEquals("X marks the spot", game.midlet.board.message);
	}

	@Test
	public void currentStatusListsPointsMoneySpiritAgeAndGoods() throws Exception {
		start().register("alice").newGame();
		game.menu("Current Status");
		assertEquals("Point: 99000\nMoney in bank: 9900\nSpirit: 10\nAge: 21\nGold: 0\nSoybean: 0\nOil: 0", game.awaitScreen("Index status"));
	}

	@Test
	public void placeDetailShowsStartPlainPlaceAndFate() throws Exception {
		start().register("alice").newGame();
		game.menu("Place Detail");
		assertEquals("Start. Please throw dice to proceed.", game.awaitScreen("Place Detail"));
		game.press("Back");
		throwDice();
		game.menu("Place Detail");
		// Place 1 costs 200, so the bank drops from 9900 to 9700; later tests start from that
		// number.
		assertEquals("Name: Tokyo\nMoney Spend: 200\nWheather: rain (spirit -1)", game.awaitScreen("Place Detail"));
		game.press("Back");
		throwDice();
		game.menu("Place Detail");
		assertEquals("Fate: Lost luggage\nSpirit decrease 2", game.awaitScreen("Place Detail"));
	}

	/**
	 * At Tokyo gold trades at 300 each: 5 are bought for 1500 and 2 are sold for 600. That leaves
	 * 9700 - 1500 + 600 = 8800 in the bank.
	 */
	@Test
	public void tradingBuysAndSellsWithinFundsAndStock() throws Exception {
		start().register("alice").newGame();
		throwDice();
		game.trade(0, "5");
		assertEquals("5 golds bought for amount 1500 money.", game.awaitScreen("Trade"));
		game.press("Back");
		game.trade(3, "2");
		assertEquals("2 golds sold for amount 600 money.", game.awaitScreen("Trade"));
		game.press("Back");
		assertEquals(3, game.status("Gold"));
		assertEquals(9700 - 1500 + 600, game.status("Money in bank"));
		// An empty quantity gives an alert and leaves the Trade form up, so the next fill lands on
		// the same form.
		game.trade(0, "");
		assertEquals("Please input quantity.", game.awaitAlert());
		game.awaitScreen("Trade");
		game.fill("999");
		game.press("Trade");
		// 999 × 300 = 299700, which is more than the 8800 in the bank.
		assertEquals("Not enough fund. You need 299700 money. You only have 8800 money.", game.awaitScreen("Trade"));
		game.press("Back");
		// Place 2 has no trading.
		throwDice();
		game.menu("Trading");
		assertEquals("No stock to trade at this place", game.awaitAlert());
	}

	@Test
	public void shoppingBuysClothesOnceAndBackToImageShowsThem() throws Exception {
		start().register("alice").newGame();
		throwDice();
		game.menu("Shopping");
		assertEquals("Price: 2000  Spirit: 5", game.awaitScreen("Clothes"));
		assertTrue(game.requests.contains("/60/w002.png"));
		game.press("Buy");
		// Spirit starts at 10, Tokyo's rain takes 1 and the clothes add 5: 10 - 1 + 5 = 14. The
		// bank falls from 9700 to 9700 - 2000 = 7700.
		assertEquals("Bought clothes for 2000 money. Spirit become 14.", game.awaitScreen("Shop"));
		game.press("Back");
		assertEquals(7700, game.status("Money in bank"));
		game.menu("Shopping");
		assertEquals("Clothes already bought.", game.awaitAlert());
		// Back to Image loads the clothes image c002 and does not charge a second time.
		game.menu("Back to Image");
		game.awaitScreen(null);
		assertTrue(game.requests.contains("/60/c002.png"));
		assertEquals(7700, game.status("Money in bank"));
	}

	@Test
	public void saveGameIsRefusedInTheDemo() throws Exception {
		start().register("alice").newGame();
		game.menu("Save Game");
		assertEquals("Game can not be saved in trial version", game.awaitAlert());
	}

	@Test
	public void exitGameListsContinueWhichRestoresTheSavedGame() throws Exception {
		start().register("alice").newGame();
		// The resumed game reloads this record: hits 1 puts the board at position 1, and the
		// points, bank and goods come back as set here.
		GameRecordStore saved = new GameRecordStore();
		saved.hits = 1;
		saved.points = 50000;
		saved.bank = 5000;
		saved.gold = 7;
		saved.soybean = 8;
		saved.oil = 9;
		game.resume(saved);
		assertEquals("Continue", game.midlet.mainMenu.getString(1));
		game.awaitScreen(null);
		assertEquals(1, game.midlet.board.position);
		game.menu("Current Status");
		assertEquals("Point: 50000\nMoney in bank: 5000\nSpirit: 10\nAge: 21\nGold: 7\nSoybean: 8\nOil: 9", game.awaitScreen("Index status"));
	}

	@Test
	public void highScoreShowsTheServersFiveRows() throws Exception {
		start();
		showHighScore();
		// Painting onto a 176×208 off-screen image runs the board's drawing while it shows the
		// score rows. The left soft key (-6) then returns to the main menu.
		game.midlet.board.paint(Image.createImage(176, 208).getGraphics());
		game.midlet.board.keyPressed(-6);
		game.settle();
		assertSame(game.midlet.mainMenu, game.current());
		// High Score must still work after a game has been played and left with Exit Game.
		start().register("alice").newGame();
		throwDice();
		game.menu("Shopping");
		game.awaitScreen("Clothes");
		game.press("Back");
		game.menu("Exit Game");
		showHighScore();
	}

	@Test
	public void gameOverSendsTheScoreAndDeletesTheSavedGame() throws Exception {
		// Fate S with amount 10 takes spirit from 10 to 0 on the start place, so the game ends
		// before the board shows.
		start("p0: 0,0,0,100,0,0,0,0,S,10,Bad news,Start").register("alice").newGame(false);
		assertEquals("You are too sad. Game Over.\nPoint: 0\nMoney: 9900\nSpirit: 0\nScore: (point X 50 / age) = 0", game.awaitScreen("YOU LOSE."));
		// A saved game is written first, so the load check afterwards can prove that sending the
		// score deleted it.
		new GameRecordStore().save();
		game.press("Send");
		assertEquals("Score send completed", game.awaitScreen("Send Score"));
		assertTrue(game.requests.contains("/score?m=9900&e=0&u=alice&s=0"));
		assertFalse(new GameRecordStore().load());
		game.press("Back");
		assertSame(game.midlet.mainMenu, game.current());
	}

	@Test
	public void infoScreensTellTheGameAndTheEdition() throws Exception {
		start().register("alice");
		game.choose(game.midlet.mainMenu, "About The Game");
		assertTrue(game.awaitScreen("About The Game").endsWith("\n\nDemo version only has limited place and dice will always get one."));
		game.press("Back");
		game.choose(game.midlet.mainMenu, "Instruction");
		assertTrue(game.awaitScreen("Instruction").startsWith("1. Select 'new game' to begin"));
		game.press("Back");
		game.choose(game.midlet.mainMenu, "About");
		assertEquals("Millionaire version 0 \nmillionaire@example.com\nRegistered to :alice\nDemo version", game.awaitScreen("About"));
		game.press("Back");
		assertSame(game.midlet.mainMenu, game.current());
	}

	@Test
	public void cancelOnTheWaitScreenLeavesTheMoveUndone() throws Exception {
		start().register("alice").newGame();
		game.menu("Throw Dice");
		game.press("Cancel");
		assertSame(game.midlet.gameMenu, game.current());
		// The pause gives the cancelled move time to finish late. It must neither switch the
		// screen nor move the board, request place 1 or charge the bank.
		Thread.sleep(1500);
		assertSame(game.midlet.gameMenu, game.current());
		assertEquals(0, game.midlet.board.position);
		assertFalse(game.requests.contains("/play?currpos=1&uid=alice"));
		assertEquals(9900, game.status("Money in bank"));
	}

	@Test
	public void withoutBackgroundImagesThePlaceComesFromTheJad() throws Exception {
		// With bgimage N the place text comes from the JAD. No play request or place image is
		// fetched, yet Tokyo's 200 is still charged (9900 to 9700).
		start("bgimage: N").register("alice").newGame();
		assertEquals("Start of the journey", game.midlet.board.message);
		throwDice();
		assertEquals("Tokyo: trading port and clothes shop", game.midlet.board.message);
		assertTrue(game.requests.stream().noneMatch(r -> r.startsWith("/play") || r.contains("/p0")));
		assertEquals(9700, game.status("Money in bank"));
	}

	@Test
	public void aRefusedUserIsSentBackToTheMainMenu() throws Exception {
		String[][] cases = {{"-1", "User ID forbiden."}, {"-2", "Invalid user ID."}};
		for (String[] refusal : cases) {
			start().register("alice");
			// The refusal code goes in the title column of the play reply. Each pass starts a
			// fresh harness, so the two cases don't share requests.
			game.answers.put("play", q -> GameServer.placeReply("0,0,0,0,0,0,0,0,,0," + refusal[0] + ",x"));
			game.newGame(false);
			assertEquals(refusal[1], game.awaitAlert());
			GameHarness.await(() -> game.current() == game.midlet.mainMenu);
			game.choose(game.midlet.mainMenu, "About");
			assertTrue(game.awaitScreen("About").startsWith("Millionaire version 0"));
			assertFalse(game.requests.contains("/play?currpos=1&uid=alice"));
		}
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		start();
		// Exit on the main menu ends the MIDlet, so MIDletBridge no longer reports it as current.
		game.press("Exit");
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
