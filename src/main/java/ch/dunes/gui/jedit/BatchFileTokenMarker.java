package ch.dunes.gui.jedit;

import javax.swing.text.Segment;

/**
 * Batch file token marker.
 *
 */
public class BatchFileTokenMarker extends TokenMarker
{
	/**
	 * Marks a line starting with rem, in any case, as a comment. A leading ":" makes the line a
	 * label. The first word up to a space is a keyword, "..." is a literal, and %...% uses style
	 * KEYWORD2.
	 */
	public byte markTokensImpl(byte token, Segment line, int lineIndex)
	{
		char[] array = line.array;
		int offset = line.offset;
		int lastOffset = offset;
		int length = line.count + offset;

		// Check for a comment
		if (SyntaxUtilities.regionMatches(true, line, offset, "rem"))
		{
			addToken(line.count, Token.COMMENT1);
			return Token.NULL;
		}

	loop:	for(int i = offset; i < length; i++)
		{
			int i1 = (i+1);
			switch(token)
			{
			case Token.NULL:
				switch(array[i])
				{
				case ' ':
					if (lastOffset == offset)
					{
						addToken(i - lastOffset, Token.KEYWORD1);
						lastOffset = i;
					}
					break;
				case '"':
					addToken(i - lastOffset,token);
						token = Token.LITERAL1;
						lastOffset = i;
						break;
				case '%':
					addToken(i-lastOffset,token);
					lastOffset = i;
					// When the character after the next one is not a space, the text is read until
					// the closing "%". Otherwise only two characters are marked, as in "%1". With
					// 3 or fewer characters left, the two-character branch is taken, cut short at
					// the line end.
					if (length - i >3 && array[i+2] != ' ')
					{
						token = Token.KEYWORD2;
					}
					else
					{
						addToken(Math.min(2, length - i),Token.KEYWORD2);
						i+=Math.min(2, length - i);
						lastOffset = i;
					}
					break;
				case ':':
				
					if (i == offset)
					{
						addToken(line.count,Token.LABEL);
						lastOffset = length;
						break loop;
					}
					break;
				}
				break;
			case Token.LITERAL1:
				if (array[i] == '"')
				{
				token = Token.NULL;
				addToken(i1 - lastOffset, Token.LITERAL1);
					lastOffset = i1;
				}
				break;
			case Token.KEYWORD2:
				if (array[i] == '%')
				{
					addToken(i1 - lastOffset, Token.KEYWORD2);
					token = Token.NULL;
					lastOffset = i1;
				}
				break;
			default:
				throw new InternalError("Invalid state: " + token);
			}
		}

		// An unclosed quote or percent turns the rest of the line INVALID. A line that never hit a
		// space is all keyword.
		if(lastOffset != length)
		{
			if (token != Token.NULL)
			{
				token = Token.INVALID;
			}
			else if (lastOffset == offset)
			{
				token = Token.KEYWORD1;
			}

			addToken(length - lastOffset, token);
		}
		// Tokens never span lines, which matches supportsMultilineTokens returning false.
		return Token.NULL;
	}

	public boolean supportsMultilineTokens()
	{
		return false;
	}
}
