package selmelix;

import unnamed.TorpedoGame;

/**
 * A message system class
 */
public final class MessageSystem {

	/**
	 * Placeholder for counting handlers
	 */
	private int count = 0;

	/**
	 * Listeners object table
	 */
	private TorpedoGame[] listeners = new TorpedoGame[10];

	/**
	 * The method adds new listener
	 * @param listener listener to add
	 */
	public final void addListener(TorpedoGame listener) {
		// Sprawdza czy ilosc nie zostala przekroczona
		if (count >= 10)
			throw new RuntimeException("MessageSystem : Maximum listeners number reached!");

		// Sprawdza czy element nie zostal juz dodany (sledzi na poziomie referencji)
		for (int i = 0; i < count; i++)
			if (listeners[i] == listener)
				throw new RuntimeException("MessageSystem : Listener has been already added!");

		// Dodanie nowego odbiorcy do listy
		listeners[count] = listener;

		// Zwiekszenie ilosci odbiorcow
		count++;
	}

	/**
	 * Rozsyla wiadomosc (message, param) do wszystkich obiektow zadeklarowanych
	 * @param message typ wiadomosci
	 * @param param parametry wiadomosci
	 */
	public final void dispatchMessage(int message, Object param) {
		for (int i = 0; i < count; i++) {
			listeners[i].onEvent(message, param);
		}
	}
}
